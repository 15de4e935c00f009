/*
 * An immutable value: the constructor sets all seven fields once and the class exposes only
 * getters. Because the JSON from the game uses these field names, renaming a field changes which
 * key fills it.
 */
package myg.myg.gamesdk.entities;

/**
 * What the game sells: the character it goes to and the packet's price. A Unity game passes it to
 * doShowPaymentForm as JSON with these field names.
 */
public class InputPaymentData {
    private String serverId;
    private String serverName;
    /**
     * The price stays a string and is passed on unparsed, so its format is whatever the game sent.
     */
    private String packetPrice;
    private String roleId;
    private String characterName;
    /**
     * Extra data is carried opaquely; this class never reads it.
     */
    private String extraData;
    /**
     * A flag that isVN() returns; a missing JSON key leaves it false.
     */
    private boolean isVN;

    public InputPaymentData(String serverId, String serverName, String packetPrice, String roleId,
                            String characterName, String extraData, boolean isVN) {
        this.serverId = serverId;
        this.serverName = serverName;
        this.packetPrice = packetPrice;
        this.roleId = roleId;
        this.characterName = characterName;
        this.extraData = extraData;
        this.isVN = isVN;
    }

    public String getServerId() {
        return serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public String getPacketPrice() {
        return packetPrice;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getCharacterName() {
        return characterName;
    }

    public String getExtraData() {
        return extraData;
    }

    public boolean isVN() {
        return isVN;
    }
}
