/*
 * A video ad kind using only the skip settings inherited from VideoAdSkipSet.
 */
package com.valsarex.limeiptw.VideoAdKinds;

public class VideoAdYandexSdk extends VideoAdSkipSet {

}
