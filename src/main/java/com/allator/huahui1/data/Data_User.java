/*
 * Mutable holder for one user record: login, contact and owner strings, four float money and
 * commission values, owner ids, status ints, and two ids exposed under different accessor names.
 * Every method only reads or writes one field. No balance or limit rule is enforced here.
 */
package com.allator.huahui1.data;

public class Data_User {

    private String loginid;
    private String name;
    private String email;
    private String boss_name;
    private String telephone;
    private String date_created;
    /**
     * All money fields are float, which keeps about 7 significant digits. For example, 0.1f cannot
     * be stored exactly, and repeated additions drift. Nothing here rounds or compares
     * cash_balance against credit_limit.
     */
    private float cash_balance;
    private float credit_limit;
    private float sales_commission;
    private float prize_commission;
    /**
     * Owner ids are plain ints with no check that they refer to anything; 0 means unset or a real
     * id, and the two cannot be told apart.
     */
    private int sales_commission_owner_id;
    private int prize_commission_owner_id;
    /**
     * is_active and is_deleted are ints, not booleans, and the setters accept any value, not only
     * 0 and 1.
     */
    private int is_active;
    private int is_deleted;
    /**
     * mId and bossId are read through getId and getBossId, whose names differ from the fields.
     * bossId is not kept in step with boss_name.
     */
    private int mId;
    private int bossId;

    public String getLoginid() {
        return loginid;
    }

    public void setLoginid(String loginid) {
        this.loginid = loginid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getBoss_name() {
        return boss_name;
    }

    public void setBoss_name(String boss_name) {
        this.boss_name = boss_name;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getDate_created() {
        return date_created;
    }

    public void setDate_created(String date_created) {
        this.date_created = date_created;
    }

    public float getCredit_limit() {
        return credit_limit;
    }

    public void setCredit_limit(float credit_limit) {
        this.credit_limit = credit_limit;
    }

    public float getSales_commission() {
        return sales_commission;
    }

    public void setSales_commission(float sales_commission) {
        this.sales_commission = sales_commission;
    }

    public float getPrize_commission() {
        return prize_commission;
    }

    public void setPrize_commission(float prize_commission) {
        this.prize_commission = prize_commission;
    }

    public int getSales_commission_owner_id() {
        return sales_commission_owner_id;
    }

    public void setSales_commission_owner_id(int sales_commission_owner_id) {
        this.sales_commission_owner_id = sales_commission_owner_id;
    }

    public int getPrize_commission_owner_id() {
        return prize_commission_owner_id;
    }

    public void setPrize_commission_owner_id(int prize_commission_owner_id) {
        this.prize_commission_owner_id = prize_commission_owner_id;
    }

    public int getIs_active() {
        return is_active;
    }

    public void setIs_active(int is_active) {
        this.is_active = is_active;
    }

    public int getIs_deleted() {
        return is_deleted;
    }

    public void setIs_deleted(int is_deleted) {
        this.is_deleted = is_deleted;
    }

    /**
     * getId returns mId, so serializers that use field names will see mId while bean-style code
     * sees id.
     */
    public int getId() {
        return this.mId;
    }

    public void setId(int mId) {
        this.mId = mId;
    }

    public int getBossId() {
        return this.bossId;
    }

    public void setBossId(int bossId) {
        this.bossId = bossId;
    }

    /**
     * cash_balance is set and read directly; no method here adjusts it by a bet amount.
     */
    public float getCash_balance() {
        return cash_balance;
    }

    public void setCash_balance(float cash_balance) {
        this.cash_balance = cash_balance;
    }
}
