/*
 * Merges an external channel list with the locally stored one and splits it into enabled and
 * disabled channels. useCart and notuseCart each filter the external channels by their local
 * match, then call setsort. setsort orders the result with the comparator and renumbers it in
 * place. Both the comparator and the filters read the two lists held since construction, so the
 * returned items are the external objects with sort and isshow overwritten.
 */
package com.jalrimex.activity.news.channel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ChannelCompare {
    private List<NewsCartCls> externalChannels;
    private List<NewsCartCls> localChannels;

    public ChannelCompare(List<NewsCartCls> externalchannels, List<NewsCartCls> localChannels) {
        this.externalChannels = externalchannels;
        this.localChannels = localChannels;
    }

    /**
     * 已启用频道
     */
    public List<NewsCartCls> useCart() {
        List<NewsCartCls> result = new ArrayList<>();
        Boolean isExist = false;
        // A channel with no local record counts as enabled, so new external channels land in the
        // used list. A local match only counts when it is shown or the external copy is fixed.
        for (NewsCartCls baseChannel : externalChannels) {
            isExist = false;
            for (NewsCartCls localChannel : localChannels) {
                if (baseChannel.id.equals(localChannel.id)){
                    if (localChannel.isshow || baseChannel.fixed == 1){
                        result.add(baseChannel);
                    }
                    isExist = true;
                    break;
                }
            }
            if (!isExist){
                result.add(baseChannel);
            }
        }
        return setsort(result, true);
    }

    /**
     * 未启用频道
     */
    public List<NewsCartCls> notuseCart() {
        List<NewsCartCls> result = new ArrayList<>();
        externalChannels.size();
        localChannels.size();
        // Unlike useCart, this never adds channels without a local record and never disables fixed
        // channels.
        for (NewsCartCls baseChannel : externalChannels) {
            for (NewsCartCls localChannel : localChannels) {
                if (baseChannel.id.equals(localChannel.id)){
                    if (!localChannel.isshow && baseChannel.fixed != 1){
                        result.add(baseChannel);
                    }
                    break;
                }
            }
        }
        return setsort(result, false);
    }

    /**
     * Orders channels by their locally stored sort. A fixed channel keeps its own external sort
     * instead. Channels with a local match come first; if neither has one, the two external sorts
     * are compared.
     */
    private Comparator<NewsCartCls> comparator = new Comparator<NewsCartCls>() {
        @Override
        public int compare(NewsCartCls boardCartModel1, NewsCartCls boardCartModel2) {
            // Scans the whole local list for both channels without breaking, so with duplicate ids
            // the last match wins.
            int size = localChannels.size();
            int resultssort1 = -1;
            int resultssort2 = -1;
            for (int i = 0; i < size; i++){
                NewsCartCls localChannel = localChannels.get(i);
                if (boardCartModel1.id.equals(localChannel.id)){
                    if (boardCartModel1.fixed == 1){
                        resultssort1 = boardCartModel1.sort;
                    }else{
                        resultssort1 = localChannel.sort;
                    }
                }
                if (boardCartModel2.id.equals(localChannel.id)){
                    if (boardCartModel2.fixed == 1){
                        resultssort2 = boardCartModel2.sort;
                    }else{
                        resultssort2 = localChannel.sort;
                    }
                }
            }
            // Example: with local sorts A=2 and B=0, and C with no local record, B sorts before A
            // and C sorts after both.
            if (resultssort1 > -1) {
                if (resultssort2 > -1) {
                    return Integer.compare(resultssort1, resultssort2);
                } else {
                    return -1;
                }
            } else if (resultssort2 > -1) {
                return 1;
            } else {
                return Integer.compare(boardCartModel1.sort, boardCartModel2.sort);
            }
        }
    };

    /**
     * Sorts the list in place, then writes each item's index as its new sort and sets isshow to
     * the flag, so three sorted items get sorts 0, 1 and 2.
     */
    public List<NewsCartCls> setsort(List<NewsCartCls> resultlist, boolean result) {
        Collections.sort(resultlist,comparator);
        long size = resultlist.size();
        for (int i = 0; i < size; i++) {
            NewsCartCls model = resultlist.get(i);
            model.sort = i;
            model.isshow = result;
        }
        return resultlist;
    }

}
