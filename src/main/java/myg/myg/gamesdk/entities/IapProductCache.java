/*
 * A mutable record of one purchase report, with one field for each value the report carries. Every
 * setter returns this, so a report can be built in one chained expression and read back later
 * field by field to send it again. The int fields start at 0 and the strings at null until set;
 * nothing here checks that a field was filled.
 */
package myg.myg.gamesdk.entities;

/**
 * An in-app purchase report whose sending failed in transport: every field GraphService.buyItemIAP sent, kept
 * so that the same report can be sent again.
 */
public class IapProductCache {
    /**
     * Defaults to 0 when never set, like iap_type; a record built without these setters still
     * carries 0.
     */
    private int action;
    private String account_name;
    private int iap_type;
    private String order_id;
    private String product_id;
    private String packet_name;
    private String partner_user;
    /**
     * The amount is kept as a string, like packet_price, so no parsing, rounding or currency
     * formatting happens in this class.
     */
    private String partner_amount;
    private String partner_currency;
    /**
     * Kept as a string, exactly as it was sent, not as a number or date.
     */
    private String purchase_time;
    private String purchase_token;
    /**
     * The raw purchase payload and its signature are stored verbatim, so a resend carries the same
     * bytes as the first attempt.
     */
    private String purchase_original_json;
    private String purchase_signature;
    /**
     * Role, character, server, price and extra data describe what was sold and to whom, the same
     * fields InputPaymentData holds.
     */
    private String role_id;
    private String character_name;
    private String server_id;
    private String server_name;
    private String packet_price;
    private String extra_data;
    /**
     * These five mirror the CampainSetup getters. Nothing here refreshes them, so a resend carries
     * the values set when the record was built, not the current ones.
     */
    private String user_agent;
    private String channel_id;
    private String ref_code;
    private String agent;
    private String platform;

    public int getAction() {
        return action;
    }

    /**
     * Returns this so calls chain, for example new IapProductCache().setAction(1).setOrder_id(id).
     */
    public IapProductCache setAction(int action) {
        this.action = action;
        return this;
    }

    public String getAccount_name() {
        return account_name;
    }

    public IapProductCache setAccount_name(String account_name) {
        this.account_name = account_name;
        return this;
    }

    public int getIap_type() {
        return iap_type;
    }

    public IapProductCache setIap_type(int iap_type) {
        this.iap_type = iap_type;
        return this;
    }

    public String getOrder_id() {
        return order_id;
    }

    public IapProductCache setOrder_id(String order_id) {
        this.order_id = order_id;
        return this;
    }

    public String getProduct_id() {
        return product_id;
    }

    public IapProductCache setProduct_id(String product_id) {
        this.product_id = product_id;
        return this;
    }

    public String getPacket_name() {
        return packet_name;
    }

    public IapProductCache setPacket_name(String packet_name) {
        this.packet_name = packet_name;
        return this;
    }

    public String getPartner_user() {
        return partner_user;
    }

    public IapProductCache setPartner_user(String partner_user) {
        this.partner_user = partner_user;
        return this;
    }

    public String getPartner_amount() {
        return partner_amount;
    }

    public IapProductCache setPartner_amount(String partner_amount) {
        this.partner_amount = partner_amount;
        return this;
    }

    public String getPartner_currency() {
        return partner_currency;
    }

    public IapProductCache setPartner_currency(String partner_currency) {
        this.partner_currency = partner_currency;
        return this;
    }

    public String getPurchase_time() {
        return purchase_time;
    }

    public IapProductCache setPurchase_time(String purchase_time) {
        this.purchase_time = purchase_time;
        return this;
    }

    public String getPurchase_token() {
        return purchase_token;
    }

    public IapProductCache setPurchase_token(String purchase_token) {
        this.purchase_token = purchase_token;
        return this;
    }

    public String getPurchase_original_json() {
        return purchase_original_json;
    }

    public IapProductCache setPurchase_original_json(String purchase_original_json) {
        this.purchase_original_json = purchase_original_json;
        return this;
    }

    public String getPurchase_signature() {
        return purchase_signature;
    }

    public IapProductCache setPurchase_signature(String purchase_signature) {
        this.purchase_signature = purchase_signature;
        return this;
    }

    public String getRole_id() {
        return role_id;
    }

    public IapProductCache setRole_id(String role_id) {
        this.role_id = role_id;
        return this;
    }

    public String getCharacter_name() {
        return character_name;
    }

    public IapProductCache setCharacter_name(String character_name) {
        this.character_name = character_name;
        return this;
    }

    public String getServer_id() {
        return server_id;
    }

    public IapProductCache setServer_id(String server_id) {
        this.server_id = server_id;
        return this;
    }

    public String getServer_name() {
        return server_name;
    }

    public IapProductCache setServer_name(String server_name) {
        this.server_name = server_name;
        return this;
    }

    public String getPacket_price() {
        return packet_price;
    }

    public IapProductCache setPacket_price(String packet_price) {
        this.packet_price = packet_price;
        return this;
    }

    public String getExtra_data() {
        return extra_data;
    }

    public IapProductCache setExtra_data(String extra_data) {
        this.extra_data = extra_data;
        return this;
    }

    public String getUser_agent() {
        return user_agent;
    }

    public IapProductCache setUser_agent(String user_agent) {
        this.user_agent = user_agent;
        return this;
    }

    public String getChannel_id() {
        return channel_id;
    }

    public IapProductCache setChannel_id(String channel_id) {
        this.channel_id = channel_id;
        return this;
    }

    public String getRef_code() {
        return ref_code;
    }

    public IapProductCache setRef_code(String ref_code) {
        this.ref_code = ref_code;
        return this;
    }

    public String getAgent() {
        return agent;
    }

    public IapProductCache setAgent(String agent) {
        this.agent = agent;
        return this;
    }

    public String getPlatform() {
        return platform;
    }

    /**
     * The last setter of the chain; like the others it only stores the value and returns this.
     */
    public IapProductCache setPlatform(String platform) {
        this.platform = platform;
        return this;
    }
}
