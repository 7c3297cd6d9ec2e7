package com.drameria.kan.home.video.bean;

/**
 * Data of one small video; AnswerVideoPlayer only keeps a reference to it.
 */
public class SmallVideoEntity {
}
