package com.ralteren;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import com.ralteren.onlinemp3.MainActivity;

import org.junit.Test;

public class HomeTest extends AppTest {
    @Test
    public void homeFillsFromServer() {
        MainActivity main = startMain();
        RecyclerView trending = main.findViewById(R.id.rv_home_songs);
        await(() -> trending.getAdapter() != null);
        assertEquals(5, trending.getAdapter().getItemCount());
    }
}
