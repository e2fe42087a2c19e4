// Stand-in for Yandex video ads (not served by any registry): one ad block; the stand-in never delivers one.
package com.yandex.mobile.ads.video.models.blocksinfo;

public interface Block {
    String getId();

    Type getType();

    enum Type {
        PREROLL
    }
}
