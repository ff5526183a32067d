/*
 * Gson model for the stoControl response. An envelope holds a result code, a message of no fixed
 * JSON type and a Data payload. Data holds display and remote settings, VPN settings, a player
 * profile and a server list. Gson fills the fields directly by reflection, matching the
 * @SerializedName keys, so a missing key leaves the field null. Most getters return boxed values;
 * getOpenVPNStatus and getOpenVPNAuthType unbox to int.
 */
package com.android.siptv.stalker_iptv.sto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class StoControlApiResult {

    /**
     * Null when the response has no "data" key or carries a JSON null.
     */
    @SerializedName("data")
    @Expose
    private Data mData;
    /**
     * Boxed, so a missing code (null) can be told apart from 0.
     */
    @SerializedName("apiResult")
    @Expose
    private Integer mApiResult;
    /**
     * Typed as Object, so Gson picks the Java type from the JSON value: a string becomes String, a
     * number becomes Double (5 becomes 5.0), an array becomes a List and an object becomes a Map.
     * Callers must check the type before casting.
     */
    @SerializedName("message")
    @Expose
    private Object mMessage;

    public Data getData() {
        return mData;
    }

    /**
     * Gson does not call setters, so these matter only to code that builds or edits the object
     * itself.
     */
    public void setData(Data data) {
        this.mData = data;
    }

    public Integer getApiResult() {
        return mApiResult;
    }

    public void setApiResult(Integer apiResult) {
        this.mApiResult = apiResult;
    }

    public Object getMessage() {
        return mMessage;
    }

    public void setMessage(Object message) {
        this.mMessage = message;
    }

    public class Data {

        @SerializedName("remoteType")
        @Expose
        private Integer remoteType;
        /**
         * Boxed Boolean, so this is null when the key is absent. Comparing with Boolean.TRUE
         * treats a missing key as false, while unboxing a missing key throws.
         */
        @SerializedName("useDeviceIMG")
        @Expose
        private Boolean useDeviceIMG;
        @SerializedName("useAppIMG")
        @Expose
        private Boolean useAppIMG;
        @SerializedName("useAppColorCursor")
        @Expose
        private Boolean useAppColorCursor;
        @SerializedName("deviceIMG")
        @Expose
        private String deviceIMG;
        @SerializedName("appIMG")
        @Expose
        private String appIMG;
        @SerializedName("appColorCursor")
        @Expose
        private String appColorCursor;
        /**
         * Stays null unless the response has a "profilePlayer" object.
         */
        @SerializedName("profilePlayer")
        @Expose
        private ProfilePlayer profilePlayer = null;
        /**
         * Elements keep the order of the JSON array, and the list is null when the key is absent.
         */
        @SerializedName("servers")
        @Expose
        private List<Server> servers = null;
        /**
         * Read from the JSON key "status" and exposed as getOpenVPNStatus.
         */
        @SerializedName("status")
        @Expose
        private Integer openVPNStatus;
        /**
         * Read from the JSON key "language".
         */
        @SerializedName("language")
        @Expose
        private Integer defaultLanguage;
        /**
         * embeddedUsername and embeddedPassword are exposed as getOpenVPNUserName and
         * getOpenVPNUserPass, and hold the strings exactly as received.
         */
        @SerializedName("embeddedUsername")
        @Expose
        private String embeddedUsername;
        @SerializedName("embeddedPassword")
        @Expose
        private String embeddedPassword;
        @SerializedName("openVPNConfigURL")
        @Expose
        private String openVPNConfigURL;
        @SerializedName("deviceLock")
        @Expose
        private Boolean deviceLock;

        /**
         * Exposed as getOpenVPNAuthType, which unboxes it to int.
         */
        @SerializedName("authenticationType")
        @Expose
        private Integer authenticationType;

        @SerializedName("menuType")
        @Expose
        private Integer menuType;

        @SerializedName("vodType")
        @Expose
        private Integer vodType;

        public Boolean getUseDeviceIMG() {
            return useDeviceIMG;
        }

        public void setUseDeviceIMG(Boolean status) {
            this.useDeviceIMG = status;
        }
        public Boolean getUseAppIMG() {
            return useAppIMG;
        }

        public void setUseAppIMG(Boolean status) {
            this.useAppIMG = status;
        }
        public Boolean getUseAppColorCursor() {
            return useAppColorCursor;
        }

        public void setUseAppColorCursor(Boolean status) {
            this.useAppColorCursor = status;
        }

        public String getDeviceIMG() {
            return deviceIMG;
        }

        public void setDeviceIMG(String url) {
            this.deviceIMG = url;
        }

        public String getAppIMG() {
            return appIMG;
        }

        public void setAppIMG(String url) {
            this.appIMG = url;
        }

        public String getAppColorCursor() {
            return appColorCursor;
        }

        public void setAppColorCursor(String url) {
            this.appColorCursor = url;
        }

        public Integer getRemoteType() {
            return remoteType;
        }

        public void setRemoteType(Integer type) {
            this.remoteType = type;
        }

        public Integer getMenuType() {
            return menuType;
        }

        public void setMenuType(Integer type) {
            this.menuType = type;
        }

        public Integer getVodType() {
            return vodType;
        }

        public void setVodType(Integer type) {
            this.vodType = type;
        }

        /**
         * Unboxes the Integer, so a response without the "status" key makes this call throw
         * NullPointerException.
         */
        public int getOpenVPNStatus() {
            return openVPNStatus;
        }

        public void setOpenVPNStatus(Integer status) {
            this.openVPNStatus = status;
        }
        /**
         * Unboxes authenticationType in the same way, so a response without "authenticationType"
         * makes it throw NullPointerException.
         */
        public int getOpenVPNAuthType() {
            return authenticationType;
        }

        public void setOpenVPNAuthType(Integer type) {
            this.authenticationType = type;
        }

        public String getOpenVPNUserName() {
            return embeddedUsername;
        }

        public void setOpenVPNUserName(String userName) {
            this.embeddedUsername = userName;
        }

        public String getOpenVPNUserPass() {
            return embeddedPassword;
        }

        public void setOpenVPNUserPass(String userPass) {
            this.embeddedPassword = userPass;
        }

        public String getOpenVPNConfigURL() {
            return openVPNConfigURL;
        }

        public void setOpenVPNConfigURL(String url) {
            this.openVPNConfigURL = url;
        }

        public Boolean getDeviceLock() {
            return deviceLock;
        }

        public void setDeviceLock(Boolean status) {
            this.deviceLock = status;
        }

        public Integer getDefaultLanguage() {
            return defaultLanguage;
        }

        public void setDefaultLanguage(Integer language) {
            this.defaultLanguage = language;
        }

        public ProfilePlayer getProfilePlayer() {
            return profilePlayer;
        }

        public void setProfilePlayer(ProfilePlayer profilePlayer) {
            this.profilePlayer = profilePlayer;
        }

        public List<Server> getServers() {
            return servers;
        }

        public void setServers(List<Server> servers) {
            this.servers = servers;
        }

        /**
         * "id" maps to playerID and "name" maps to modelName. The player fields are integer codes
         * that are not interpreted here.
         */
        public class ProfilePlayer {

            @SerializedName("id")
            @Expose
            private Integer playerID;
            @SerializedName("accountID")
            @Expose
            private Integer accountID;
            @SerializedName("name")
            @Expose
            private String modelName;
            @SerializedName("livePlayer")
            @Expose
            private Integer livePlayer;
            @SerializedName("vodPlayer")
            @Expose
            private Integer vodPlayer;
            @SerializedName("seriesPlayer")
            @Expose
            private Integer seriesPlayer;
            @SerializedName("inactive")
            @Expose
            private Boolean inactive;
            @SerializedName("createdBy")
            @Expose
            private Integer createdBy;
            @SerializedName("updatedBy")
            @Expose
            private Integer updatedBy;
            /**
             * Both dates stay as the raw strings from the server and are never parsed into date
             * objects.
             */
            @SerializedName("createdDate")
            @Expose
            private String createdDate;
            @SerializedName("updatedDate")
            @Expose
            private String updatedDate;

            public Integer getPlayerID() {
                return playerID;
            }

            public void setPlayerID(Integer ID) {
                this.playerID = ID;
            }

            public Integer getAccountID() {
                return accountID;
            }

            public void setAccountID(Integer accountID) {
                this.accountID = accountID;
            }

            public String getModelName() {
                return modelName;
            }

            public void setModelName(String modelName) {
                this.modelName = modelName;
            }

            public Integer getLivePlayer() {
                return livePlayer;
            }

            public void setLivePlayer(Integer livePlayer) {
                this.livePlayer = livePlayer;
            }

            public Integer getVodPlayer() {
                return vodPlayer;
            }

            public void setVodPlayer(Integer vodPlayer) {
                this.vodPlayer = vodPlayer;
            }

            public Integer getSeriesPlayer() {
                return seriesPlayer;
            }

            public void setSeriesPlayer(Integer seriesPlayer) {
                this.seriesPlayer = seriesPlayer;
            }

            public Boolean getInactive() {
                return inactive;
            }

            public void setInactive(Boolean inactive) {
                this.inactive = inactive;
            }

            public Integer getCreatedBy() {
                return createdBy;
            }

            public void setCreatedBy(Integer createdBy) {
                this.createdBy = createdBy;
            }

            public Integer getUpdatedBy() {
                return updatedBy;
            }

            public void setUpdatedBy(Integer updatedBy) {
                this.updatedBy = updatedBy;
            }

            public String getCreatedDate() {
                return createdDate;
            }

            public void setCreatedDate(String createdDate) {
                this.createdDate = createdDate;
            }

            public String getUpdatedDate() {
                return updatedDate;
            }

            /**
             * The setter keeps this name as it stands. Gson does not use it when reading a
             * response.
             */
            public void stUpdatedDate(String updatedDate) {
                this.updatedDate = updatedDate;
            }

        }

        /**
         * One element of Data's servers list. usePassword is boxed, so it is null when the key is
         * absent, and username and password hold the strings as sent.
         */
        public class Server {

            @SerializedName("profileID")
            @Expose
            private Integer profileID;
            @SerializedName("serverName")
            @Expose
            private String serverName;
            @SerializedName("serverURL")
            @Expose
            private String serverURL;
            @SerializedName("epgurl")
            @Expose
            private String epgurl;
            @SerializedName("usePassword")
            @Expose
            private Boolean usePassword;
            @SerializedName("username")
            @Expose
            private String username;
            @SerializedName("password")
            @Expose
            private String password;
            @SerializedName("type")
            @Expose
            private Integer type;

            public Integer getProfileID() {
                return profileID;
            }

            public void setProfileID(Integer profileID) {
                this.profileID = profileID;
            }

            public Integer getType() {
                return type;
            }

            public void setType(Integer type) {
                this.type = type;
            }

            public String getServerName() {
                return serverName;
            }

            public void setServerName(String serverName) {
                this.serverName = serverName;
            }

            public String getServerURL() {
                return serverURL;
            }

            public void setServerURL(String serverURL) {
                this.serverURL = serverURL;
            }

            public String getEpgurl() {
                return epgurl;
            }

            public void setEpgurl(String epgurl) {
                this.epgurl = epgurl;
            }

            public Boolean getUsePassword() {
                return usePassword;
            }

            public void setUsePassword(Boolean usePassword) {
                this.usePassword = usePassword;
            }

            public String getUsername() {
                return username;
            }

            public void setUsername(String username) {
                this.username = username;
            }

            public String getPassword() {
                return password;
            }

            public void setPassword(String password) {
                this.password = password;
            }

        }
    }
}
