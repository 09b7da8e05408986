/*
 * Gson target for the grid list reply. Gson fills the private fields directly, so their names must
 * equal the JSON keys. An absent data key leaves getData returning null.
 */
package com.evmelin.wclm1041.mode;

import java.util.List;

/** The ad grid answer: {"data":[{"title":"..","image":"..","url":".."}]}. */
public class FindGriditemView {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String title;
        private String image;
        private String url;

        public String getTitle() {
            return title;
        }

        public String getImage() {
            return image;
        }

        public String getUrl() {
            return url;
        }
    }
}
