/*
 * Has no setters or constructor, so only reflection-based mapping such as Gson can fill it, and
 * the JSON keys must match the field names exactly. Every value is kept as a string, status
 * included.
 */
package com.evmelin.wclm1041.mode;

/** The createClients answer: {"data":{"clientNumber":"..","clientPwd":"..","mobile":"..","status":".."}}. */
public class Qinglivebeen {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String clientNumber;
        private String clientPwd;
        private String mobile;
        private String status;

        public String getClientNumber() {
            return clientNumber;
        }

        public String getClientPwd() {
            return clientPwd;
        }

        public String getMobile() {
            return mobile;
        }

        public String getStatus() {
            return status;
        }
    }
}
