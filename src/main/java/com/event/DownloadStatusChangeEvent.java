package com.event;

/** A download was paused, resumed or deleted: download screens reload. */
public class DownloadStatusChangeEvent {
}
