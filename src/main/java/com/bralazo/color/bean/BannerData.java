/*
 * Holds a banner-list response parsed from JSON with Gson: a success flag, a result message, a
 * timestamp and a list of banners. Each banner has an image, a name, a type, an id, per-language
 * image ids and a Target. Fields without an annotation take their JSON key from the field name
 * under Gson's default naming, which is why they keep the capitalised spelling; the hyphenated
 * language keys need @SerializedName. Every object is plain mutable state with no checks, so a key
 * missing from the JSON leaves its field null, false or zero.
 */
package com.bralazo.color.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BannerData {
    /**
     * Null when the response has no Banner key, so callers must check it before iterating.
     */
    private List<BannerBean> Banner;
    private String ResultMessage;
    /**
     * Declared int, so the JSON value must fit in 32 bits or parsing fails.
     */
    private int Timestamp;
    private boolean isSuccess;

    public List<BannerBean> getBanner() {
        return Banner;
    }

    public String getResultMessage() {
        return ResultMessage;
    }

    public int getTimestamp() {
        return Timestamp;
    }

    /**
     * The getter name doubles the prefix because the field itself is called isSuccess; renaming
     * the field would also change the JSON key it binds to.
     */
    public boolean isIsSuccess() {
        return isSuccess;
    }

    public void setBanner(List<BannerBean> Banner) {
        this.Banner = Banner;
    }

    public void setIsSuccess(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }

    public void setResultMessage(String ResultMessage) {
        this.ResultMessage = ResultMessage;
    }

    public void setTimestamp(int Timestamp) {
        this.Timestamp = Timestamp;
    }

    public static class BannerBean {
        /**
         * Image reference exactly as received; nothing here resolves it to a URL or bitmap.
         */
        private String Image;
        private LocalizationBean Localization;
        private String Name;
        /**
         * The field shares its name with the nested type BannerData.Target, which is why the
         * accessors below spell the type out in full.
         */
        private Target Target;
        private String Type;
        private String Uuid;

        public String getImage() {
            return Image;
        }

        public LocalizationBean getLocalization() {
            return Localization;
        }

        public String getName() {
            return Name;
        }

        public com.bralazo.color.bean.BannerData.Target getTarget() {
            return Target;
        }

        public String getType() {
            return Type;
        }

        public String getUuid() {
            return Uuid;
        }

        public void setImage(String image) {
            this.Image = image;
        }

        public void setLocalization(LocalizationBean localization) {
            this.Localization = localization;
        }

        public void setName(String name) {
            this.Name = name;
        }

        public void setTarget(com.bralazo.color.bean.BannerData.Target target) {
            this.Target = target;
        }

        public void setType(String type) {
            this.Type = type;
        }

        public void setUuid(String uuid) {
            this.Uuid = uuid;
        }

        /**
         * Inside BannerBean this nested class shadows the top-level
         * com.bralazo.color.bean.LocalizationBean, so getLocalization returns per-language image
         * ids, not translated names.
         */
        public static class LocalizationBean {
            /**
             * Plain ImageUuid_xx keys bind directly; each holds the image id for one language and
             * stays null when the JSON omits it.
             */
            private String ImageUuid_de;
            private String ImageUuid_en;
            private String ImageUuid_es;
            private String ImageUuid_fr;
            private String ImageUuid_ru;
            @SerializedName("ImageUuid_zh-Hans")
            private String ImageUuid_zhHans;
            @SerializedName("ImageUuid_zh-Hant")
            private String ImageUuid_zhHant;

            public String getImageUuid_de() {
                return ImageUuid_de;
            }

            public String getImageUuid_en() {
                return ImageUuid_en;
            }

            public String getImageUuid_es() {
                return ImageUuid_es;
            }

            public String getImageUuid_fr() {
                return ImageUuid_fr;
            }

            public String getImageUuid_ru() {
                return ImageUuid_ru;
            }

            public String getImageUuid_zhHans() {
                return ImageUuid_zhHans;
            }

            public String getImageUuid_zhHant() {
                return ImageUuid_zhHant;
            }

            public void setImageUuid_de(String ImageUuid_de) {
                this.ImageUuid_de = ImageUuid_de;
            }

            public void setImageUuid_en(String ImageUuid_en) {
                this.ImageUuid_en = ImageUuid_en;
            }

            public void setImageUuid_es(String ImageUuid_es) {
                this.ImageUuid_es = ImageUuid_es;
            }

            public void setImageUuid_fr(String ImageUuid_fr) {
                this.ImageUuid_fr = ImageUuid_fr;
            }

            public void setImageUuid_ru(String ImageUuid_ru) {
                this.ImageUuid_ru = ImageUuid_ru;
            }

            public void setImageUuid_zhHans(String ImageUuid_zhHans) {
                this.ImageUuid_zhHans = ImageUuid_zhHans;
            }

            public void setImageUuid_zhHant(String ImageUuid_zhHant) {
                this.ImageUuid_zhHant = ImageUuid_zhHant;
            }
        }
    }

    /**
     * Describes a banner's destination as loose strings; none of them is required, so any may be
     * null after parsing.
     */
    public static class Target {
        private String CategoryUuid;
        private String Name;
        private String Picture_uuid;
        private String Reference_link;
        private String Theme_uuid;

        /**
         * Lower-case key, unlike the capitalised keys beside it; the field name must match the
         * JSON spelling exactly.
         */
        private String facebook_page;

        public String getCategoryUuid() {
            return CategoryUuid;
        }

        public String getFacebook_page() {
            return facebook_page;
        }

        public String getName() {
            return Name;
        }

        public String getPicture_uuid() {
            return Picture_uuid;
        }

        public String getReference_link() {
            return Reference_link;
        }

        public String getTheme_uuid() {
            return Theme_uuid;
        }

        public void setCategoryUuid(String CategoryUuid) {
            this.CategoryUuid = CategoryUuid;
        }

        public void setFacebook_page(String facebook_page) {
            this.facebook_page = facebook_page;
        }

        public void setName(String Name) {
            this.Name = Name;
        }

        public void setPicture_uuid(String Picture_uuid) {
            this.Picture_uuid = Picture_uuid;
        }

        public void setReference_link(String Reference_link) {
            this.Reference_link = Reference_link;
        }

        public void setTheme_uuid(String Theme_uuid) {
            this.Theme_uuid = Theme_uuid;
        }
    }
}
