package com.player.mr.model;

/**
 * A folder of media files: its name, path and the number of files listed in it.
 */
public class FolderList {
    private String name;
    private String folderPath;
    private int count;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFolderPath() {
        return folderPath;
    }

    public void setFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
