package com.bramelix.bramelix.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a list the server hands out in pages. Pages count from 1; a new or reset list is at
 * page 0 of 1, so it has a next page to load.
 */
public class ModelList<T> {

    @SerializedName("data")
    private List<T> data = new ArrayList<>();

    @SerializedName("current_page")
    private int currentPage;

    @SerializedName("total_pages")
    private int totalPages = 1;

    public List<T> getData() {
        return data;
    }

    public void setData(List<T> data) {
        this.data = data;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }

    public boolean hasNextPage() {
        return currentPage < totalPages;
    }

    /**
     * Back to the state of a new list: no data, page 0 of 1.
     */
    public void reset() {
        data = new ArrayList<>();
        currentPage = 0;
        totalPages = 1;
    }

}
