package com.http.apibean;

import com.other.xgltable.XgloVideoDownloadEntity;

import java.util.List;

/** The finished downloads of one video, grouped for the download list, with their total size. */
public class DownloadCompleteBean {

    private List<XgloVideoDownloadEntity> listBeans;
    private long countSize;

    public List<XgloVideoDownloadEntity> getListBeans() {
        return listBeans;
    }

    public void setListBeans(List<XgloVideoDownloadEntity> listBeans) {
        this.listBeans = listBeans;
    }

    public long getCountSize() {
        return countSize;
    }

    public void setCountSize(long countSize) {
        this.countSize = countSize;
    }
}
