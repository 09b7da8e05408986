/*
 * Read-only mapping of the version-check reply, filled by field name. version_code and is_must
 * arrive as strings, so comparing them as numbers needs parsing.
 */
package com.evmelin.wclm1041.mode;

/** The check_version answer: {"data":{"version_code":"2","is_must":"0","url":"..."}}. */
public class UpdatesBeen {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String version_code;
        private String is_must;
        private String url;

        public String getVersion_code() {
            return version_code;
        }

        public String getIs_must() {
            return is_must;
        }

        public String getUrl() {
            return url;
        }
    }
}
