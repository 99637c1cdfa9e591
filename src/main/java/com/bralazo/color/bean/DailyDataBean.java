/*
 * Holds a daily-art response parsed from JSON: a date string, a result message, debug-server and
 * success flags, and the day's arts as ItemInfo records. DailyArtsBean is a separate flat record
 * of one art's fields with getters and setters, while the response's own list is typed ItemInfo.
 * Fields bind to JSON keys by name, so absent keys leave nulls or false.
 */
package com.bralazo.color.bean;

import java.util.List;

public class DailyDataBean {
    private String Date;
    private String ResultMessage;
    private boolean DebugServer;
    private boolean isSuccess;
    /**
     * Parsed straight into ItemInfo, the same Parcelable type that categories and collections
     * hold, so items can be passed on without conversion.
     */
    private List<ItemInfo> DailyArts;

    public List<ItemInfo> getDailyArts() {
        return DailyArts;
    }

    public String getDate() {
        return Date;
    }

    public String getResultMessage() {
        return ResultMessage;
    }

    public boolean isDebugServer() {
        return DebugServer;
    }

    /**
     * The prefix is doubled because the field is named isSuccess.
     */
    public boolean isIsSuccess() {
        return isSuccess;
    }

    public void setDailyArts(List<ItemInfo> DailyArts) {
        this.DailyArts = DailyArts;
    }

    public void setDate(String Date) {
        this.Date = Date;
    }

    public void setDebugServer(boolean DebugServer) {
        this.DebugServer = DebugServer;
    }

    public void setIsSuccess(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }

    public void setResultMessage(String ResultMessage) {
        this.ResultMessage = ResultMessage;
    }

    /**
     * Every field is a plain value with no parsing of its own; Art, Art_data and Art_preview stay
     * strings.
     */
    public static class DailyArtsBean {
        private String Art_preview;
        private String Name;
        private String Art_data;
        private String Art;
        private String Type;
        private String Uuid;
        private boolean Transparent;
        private String Texture;
        private String Play_type;
        /**
         * A 32-bit int, unlike the long Timestamp in ItemInfo, so values must fit in int range.
         */
        private int Timestamp;

        public String getArt_preview() {
            return Art_preview;
        }

        public String getName() {
            return Name;
        }

        public String getArt_data() {
            return Art_data;
        }

        public String getArt() {
            return Art;
        }

        public String getType() {
            return Type;
        }

        public String getUuid() {
            return Uuid;
        }

        public boolean isTransparent() {
            return Transparent;
        }

        public String getTexture() {
            return Texture;
        }

        public String getPlay_type() {
            return Play_type;
        }

        public int getTimestamp() {
            return Timestamp;
        }

        public void setArt_preview(String Art_preview) {
            this.Art_preview = Art_preview;
        }

        public void setName(String Name) {
            this.Name = Name;
        }

        public void setArt_data(String Art_data) {
            this.Art_data = Art_data;
        }

        public void setArt(String Art) {
            this.Art = Art;
        }

        public void setType(String Type) {
            this.Type = Type;
        }

        public void setUuid(String Uuid) {
            this.Uuid = Uuid;
        }

        public void setTransparent(boolean Transparent) {
            this.Transparent = Transparent;
        }

        public void setTexture(String Texture) {
            this.Texture = Texture;
        }

        public void setPlay_type(String Play_type) {
            this.Play_type = Play_type;
        }

        public void setTimestamp(int Timestamp) {
            this.Timestamp = Timestamp;
        }
    }
}
