// Stand-in for the maker's attribution SDK (com.cs.bd.prinerel): small replacement, not the library.
package com.cs.bd.prinerel.data.http.model.vrf;

/** Where the user came from, as the attribution server reports it. */
public class UserInfo {
    /** userFrom of a user that came from no campaign. */
    public static final int ORGANIC = -1;

    private int userFrom;
    private String channel;
    private String campaign;
    private String aid;
    private String aidName;
    private int status;
    private String token;

    public boolean isOrganic() {
        return userFrom == ORGANIC;
    }

    public int getUserFrom() {
        return userFrom;
    }

    public void setUserFrom(int userFrom) {
        this.userFrom = userFrom;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getCampaign() {
        return campaign;
    }

    public void setCampaign(String campaign) {
        this.campaign = campaign;
    }

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public String getAidName() {
        return aidName;
    }

    public void setAidName(String aidName) {
        this.aidName = aidName;
    }

    public int getStatus() {
        return status;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return "UserInfo{userFrom=" + userFrom + ", channel=" + channel + ", campaign=" + campaign
                + ", aid=" + aid + ", aidName=" + aidName + ", status=" + status + "}";
    }
}
