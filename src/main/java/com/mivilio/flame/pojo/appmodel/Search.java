/*
 * Search response read by Gson; the field names match the JSON keys, underscores included, and a
 * key the answer lacks leaves its getter at false, 0 or null.
 */
package com.mivilio.flame.pojo.appmodel;

public class Search {

    private boolean status;
    private String user_status;
    private String user_quick_block_id;
    private int video_count;
    private String video_link;

    public boolean getStatus() {
        return status;
    }

    public String getUser_status() {
        return user_status;
    }

    public String getUser_quick_block_id() {
        return user_quick_block_id;
    }

    public int getVideo_count() {
        return video_count;
    }

    public String getVideo_link() {
        return video_link;
    }
}
