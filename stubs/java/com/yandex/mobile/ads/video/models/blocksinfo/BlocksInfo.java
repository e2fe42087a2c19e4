// Stand-in for Yandex video ads (not served by any registry): a partner's ad blocks and skip settings; the stand-in never delivers them.
package com.yandex.mobile.ads.video.models.blocksinfo;

import java.util.List;

public interface BlocksInfo {
    List<Block> getBlocks();

    boolean showSkipTimeLeft();

    boolean showTimeLeft();

    int getSkipDelay();
}
