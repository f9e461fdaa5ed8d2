/*
 * Single lazily built repository for shop requests. getPlans sends the shop name as the only
 * parameter through HttpBuilder.get and yields the parsed PlansBean; each call builds a new
 * request and nothing is cached here.
 */
package com.calvenia.datacenter.repository;

import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.modules.base.trans.shop.beans.PlansBean;

import java.util.HashMap;

import io.reactivex.Single;

/** The shop's plans and orders. Its bus carries PaySuccessEvent. */
public final class ShopRepository extends BaseRepository {
    private static volatile ShopRepository instance;

    private ShopRepository() {
    }

    public static ShopRepository getInstance() {
        // Double-checked locking: thanks to the volatile field, the unlocked check skips the lock
        // once the instance exists, and the check inside the lock stops two threads from both
        // constructing one.
        if (instance == null) {
            synchronized (ShopRepository.class) {
                if (instance == null) {
                    instance = new ShopRepository();
                }
            }
        }
        return instance;
    }

    /** The plans of one shop ("time" or "traffic"). */
    public Single<PlansBean> getPlans(String shop) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("shop", shop);
        HttpBuilder builder = new HttpBuilder("/api/trans/shop/plans");
        builder.params = params;
        return builder.get(PlansBean.class);
    }
}
