/*
 * Empty class; it declares no fields, constructors or methods.
 */
package com.video.master.function.edit.keytheme.download;

public class DownloadItem {
}
