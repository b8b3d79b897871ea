package pl.privozo.dysk.android.main.download;

import java.util.Arrays;

import pl.privozo.dysk.android.AsyncApiTask;
import pl.privozo.dysk.android.OnetDiscApplication;
import pl.privozo.dysk.android.services.ProxyService;

/**
 * Cancels public links by id on the server, then refreshes the links shown.
 */
public final class CancelLinkTask extends AsyncApiTask<String, Void, Boolean> {

    @Override
    protected final Boolean doRequest(final String... linkIds) throws Exception {
        OnetDiscApplication.apiClient.cancelPublicLinks(Arrays.asList(linkIds));
        return Boolean.TRUE;
    }

    @Override
    protected final void onSuccess(final Boolean result) {
        ProxyService.refresh();
    }
}
