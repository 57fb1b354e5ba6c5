package com.rd.xpk.editor.modal;

/**
 * What the engine's probe reports of a video, as a flat array like DecodeParams.
 */
public class VideoInfo extends DecodeParams {
}
