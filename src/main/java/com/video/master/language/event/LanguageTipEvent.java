package com.video.master.language.event;

/**
 * Posted by LanguageTipper when a language tip is due.
 */
public class LanguageTipEvent {
}
