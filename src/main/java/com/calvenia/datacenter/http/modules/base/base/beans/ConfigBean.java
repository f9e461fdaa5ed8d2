/*
 * Holds the app-wide settings the API returns, filled by Gson by field name, so each field must
 * keep the server's snake_case key. It has only getters, so nothing in it changes after parsing.
 * Missing keys leave the Java defaults: false for every flag, 0 for numbers, and the empty list or
 * empty ShopBean set below.
 */
package com.calvenia.datacenter.http.modules.base.base.beans;

import java.util.ArrayList;
import java.util.List;

/** The API config. billing_type: 0 VIP time, 1 traffic, 2 both. available_routes: 0 overseas, 1 domestic. mail_filter_mode: 0 none, 1 only the listed mail domains, 2 all but the listed ones. *_reward_time in seconds. */
public class ConfigBean {
    private int billing_type;
    /**
     * Starts as an empty list so a reply without the key needs no null check; an explicit JSON
     * null still replaces it with null.
     */
    private List<Integer> available_routes = new ArrayList<>();
    private boolean is_guest_register;
    private boolean is_email_register;
    private boolean is_phone_register;
    private boolean is_account_login;
    private boolean is_phone_code_login;
    private boolean is_google_login;
    private boolean is_email_verify;
    private boolean is_phone_verify;
    private boolean is_invite_force;
    private int mail_filter_mode;
    /**
     * The domains mail_filter_mode refers to; empty when absent.
     */
    private List<String> mail_filter_list = new ArrayList<>();
    /**
     * The URL strings stay null when the server omits them, unlike the lists.
     */
    private String common_problem_url;
    private String upload_url;
    private String invite_url;
    private int register_reward_time;
    private int invite_reward_time;
    /**
     * A double, so amounts with cents survive parsing; it is binary floating point, so exact
     * comparisons need care.
     */
    private double min_withdraw_amount;
    /**
     * Preset so getShop() is non-null when the key is missing; both shop flags then read false.
     */
    private ShopBean shop = new ShopBean();

    public int getBilling_type() {
        return billing_type;
    }

    public List<Integer> getAvailable_routes() {
        return available_routes;
    }

    public boolean isIs_guest_register() {
        return is_guest_register;
    }

    public boolean isIs_email_register() {
        return is_email_register;
    }

    public boolean isIs_phone_register() {
        return is_phone_register;
    }

    public boolean isIs_account_login() {
        return is_account_login;
    }

    public boolean isIs_phone_code_login() {
        return is_phone_code_login;
    }

    public boolean isIs_google_login() {
        return is_google_login;
    }

    public boolean isIs_email_verify() {
        return is_email_verify;
    }

    public boolean isIs_phone_verify() {
        return is_phone_verify;
    }

    public boolean isIs_invite_force() {
        return is_invite_force;
    }

    public int getMail_filter_mode() {
        return mail_filter_mode;
    }

    public List<String> getMail_filter_list() {
        return mail_filter_list;
    }

    public String getCommon_problem_url() {
        return common_problem_url;
    }

    public String getUpload_url() {
        return upload_url;
    }

    public String getInvite_url() {
        return invite_url;
    }

    public int getRegister_reward_time() {
        return register_reward_time;
    }

    public int getInvite_reward_time() {
        return invite_reward_time;
    }

    public double getMin_withdraw_amount() {
        return min_withdraw_amount;
    }

    public ShopBean getShop() {
        return shop;
    }

    /** Which shop categories are open ("time": VIP time plans, "traffic": traffic plans) and the shop footer text. */
    public static class ShopBean {
        /**
         * Named time and traffic to match the JSON keys; both false unless the server sets them.
         */
        private boolean time;
        private boolean traffic;
        private String desc;

        public boolean isTime() {
            return time;
        }

        public boolean isTraffic() {
            return traffic;
        }

        public String getDesc() {
            return desc;
        }
    }
}
