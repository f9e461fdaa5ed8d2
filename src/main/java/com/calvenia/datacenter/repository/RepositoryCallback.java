package com.calvenia.datacenter.repository;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IDeviceId;
import com.calvenia.core.utils.CommonUtil;
import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.proxy.ServerConfigProxy;
import com.calvenia.vpn.ui.dialog.InviteActivityRuleDialog;
import com.tencent.mmkv.MMKV;

import java.util.HashMap;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.exceptions.UndeliverableException;
import io.reactivex.functions.Consumer;

/**
 * Small callbacks of the data layer, chosen by kind:
 * 20: RxJava's global error handler (errors no subscriber could take are logged, not thrown);
 * 21: the install task: reports this installation to the server once (emits true when it did,
 *     false when it was reported before or the API address is not known yet);
 * 29: the invite rule dialog's confirm listener (its presence lets confirm close the dialog).
 */
public final class RepositoryCallback implements Consumer<Throwable>, SingleOnSubscribe<Boolean>, InviteActivityRuleDialog.Listener {
    private static final String INSTALL_REPORTED_KEY = "install_reported";

    public final int kind;

    public RepositoryCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public void accept(Throwable throwable) {
        Throwable error = throwable instanceof UndeliverableException && throwable.getCause() != null
                ? throwable.getCause() : throwable;
        CommonUtil.logException("rx undeliverable error", error);
    }

    @Override
    public void subscribe(SingleEmitter<Boolean> emitter) throws Exception {
        MMKV store = MMKV.mmkvWithID("app");
        String apiUrl = ServerConfigProxy.getInstance().getApiUrl();
        if (store.decodeBool(INSTALL_REPORTED_KEY) || apiUrl == null || apiUrl.isEmpty()) {
            emitter.onSuccess(Boolean.FALSE);
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("device_id", CentralHub.get(IDeviceId.class).getDeviceId());
        HttpBuilder builder = new HttpBuilder("/api/hall/install");
        builder.params = params;
        VerifyRepository.await(builder.request(Object.class));
        store.encode(INSTALL_REPORTED_KEY, true);
        emitter.onSuccess(Boolean.TRUE);
    }
}
