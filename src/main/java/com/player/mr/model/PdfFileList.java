package com.player.mr.model;

/**
 * A PDF file: its title (the file name) and its path.
 */
public class PdfFileList {
    private String title;
    private String data;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
