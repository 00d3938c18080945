/*
 * Carries ten text fields describing one listed game (picture, name, two version values, size,
 * description, download link, company, release date and button label), each with a plain getter
 * and setter that does no checking or conversion.
 */
package com.taldatec.sdk.platform;

public class BotiqueInforBean {
    /**
     * Every field starts as an empty string, so a fresh bean returns "" rather than null; a setter
     * called with null still stores null.
     */
    private String gamePic="";
    private String gameName="";
    private String currentVersion="";
    private String gameSize="";
    private String gameDesc="";
    private String downUrl="";
    /**
     * Kept apart from currentVersion. Nothing here relates or compares the two, so callers decide
     * which one to show.
     */
    private String gameVersion="";
    private String gameCompany="";
    private String releaseDate="";
    private String buttontext="";

    public String getGamePic() {
        return gamePic;
    }

    public void setGamePic(String gamePic) {
        this.gamePic = gamePic;
    }

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public String getCurrentVersion() {
        return currentVersion;
    }

    public void setCurrentVersion(String currentVersion) {
        this.currentVersion = currentVersion;
    }

    public String getGameSize() {
        return gameSize;
    }

    public void setGameSize(String gameSize) {
        this.gameSize = gameSize;
    }

    public String getGameDesc() {
        return gameDesc;
    }

    public void setGameDesc(String gameDesc) {
        this.gameDesc = gameDesc;
    }

    public String getDownUrl() {
        return downUrl;
    }

    public void setDownUrl(String downUrl) {
        this.downUrl = downUrl;
    }

    public String getGameVersion() {
        return gameVersion;
    }

    public void setGameVersion(String gameVersion) {
        this.gameVersion = gameVersion;
    }

    public String getGameCompany() {
        return gameCompany;
    }

    public void setGameCompany(String gameCompany) {
        this.gameCompany = gameCompany;
    }

    public String getReleaseDate() {
        return releaseDate;
    }

    public void setReleaseDate(String releaseDate) {
        this.releaseDate = releaseDate;
    }

    public String getButtontext() {
        return buttontext;
    }

    public void setButtontext(String buttontext) {
        this.buttontext = buttontext;
    }
}
