/*
 * A background API task that creates a public link for one path and then shares or copies the new
 * link. PublicLinkDialog starts it with the path as the only parameter. doRequest calls the API
 * client with that path and the isFile flag. On success the link is handed to BrowserUtils and the
 * proxy data is refreshed. Failures reported through onErrorCode become toast messages, and
 * onPostExecute closes the progress dialog that owns the task.
 */
package pl.privozo.dysk.android.main.dialogs;

import pl.privozo.dysk.android.AsyncApiTask;
import pl.privozo.dysk.android.OnetDiscApplication;
import pl.privozo.dysk.android.services.ProxyService;
import pl.privozo.dysk.android.utils.BrowserUtils;
import pl.privozo.dysk.android.utils.ErrorReporter;
import pl.privozo.dysk.api.ApiResponseException;
import pl.privozo.dysk.api.NetworkException;
import pl.privozo.dysk.api.ServerException;
import pl.privozo.dysk.api.data.error.CreatePublinkFailInfo;
import pl.privozo.dysk.api.data.error.FailedLinksDetails;
import pl.privozo.dysk.api.exception.apierror.ApiErrorException;
import pl.privozo.dysk.api.exception.apierror.links.CreateLinkErrorException;
import pl.privozo.dysk.api.exception.serialization.XmlSerializationException;
import pl.privozo.dysk.api.exception.validationerror.AuthTokenValidationException;
import pl.privozo.dysk.api.exception.validationerror.DataListExceededValidationException;
import pl.privozo.dysk.api.exception.validationerror.InputDataListElemsValidationException;
import pl.privozo.dysk.api.exception.validationerror.InputDataValidationException;
import pl.privozo.dysk.play.R;

/**
 * 
 * Generate new public link task.
 * 
 */
final class CreatePublicLinkTask extends AsyncApiTask {

    final PublicLinkDialog owner;
    final boolean isFile;
    /**
     * When true the created link is shared, and when false it is copied.
     */
    final boolean performShare;

    CreatePublicLinkTask(final PublicLinkDialog dialog, final boolean isFile, final boolean performShare) {
        owner = dialog;
        this.isFile = isFile;
        this.performShare = performShare;
    }

    @Override
    protected final void onSuccess(final Object result) {
        final String link = (String) result;
        if (performShare) {
            BrowserUtils.shareLink(link);
        } else {
            BrowserUtils.copyLink(link);
        }
        ProxyService.refresh();
    }

    @Override
    protected final Object doRequest(final Object[] params) throws ApiResponseException, XmlSerializationException, AuthTokenValidationException, DataListExceededValidationException, InputDataListElemsValidationException, InputDataValidationException, NetworkException,
            ServerException {
        return requestLink((String[]) params);
    }

    @Override
    protected final void onErrorCode(final ApiErrorException e, final String code) {
        // A value of 0 means that no resource was chosen, and the check on suffixResId below
        // depends on that.
        int messageResId = 0;
        int suffixResId = 0;
        if (e instanceof CreateLinkErrorException) {
            final FailedLinksDetails details = ((CreateLinkErrorException) e).getDetails();
            if (details != null) {
                // Only the first entry of the failed list is read to pick a message.
                final CreatePublinkFailInfo failInfo = (CreatePublinkFailInfo) details.getFailedList().get(0);
                switch (failInfo.getStatusCode()) {
                // Status -1 picks a message depending on whether the item is a file and also
                // refreshes the proxy data.
                case -1:
                    messageResId = isFile ? R.string.remote_file_nx : R.string.p1_nx_folder;
                    ProxyService.refresh();
                    break;
                case -2:
                case -3:
                    suffixResId = R.string.l1_2_3_suffix;
                    messageResId = R.string.l1_generic_prefix;
                    break;
                // Status -4 is reported and then falls through to the default generic message.
                case -4:
                    ErrorReporter.report(e);
                    // No break;
                default :
                    messageResId = R.string.l1_generic_prefix;
                    break;
                }
            } else {
                ErrorReporter.report(e, null);
                messageResId = R.string.l1_generic_prefix;
            }
        } else {
            messageResId = R.string.l1_generic_prefix;
        }
        // Without a suffix, the toast formats the message with the item's path from the owner's
        // arguments.
        if (suffixResId == 0) {
            OnetDiscApplication.showToast(messageResId, owner.getArguments().getString(FileActionsDialog.argPath));
        } else {
            OnetDiscApplication.showMessageWithSuffix(R.string.l1_generic_prefix, R.string.l1_2_3_suffix);
        }
    }

    @Override
    protected final void onPostExecute(final Object link) {
        // The base class handles the result first, and only then is the progress dialog dismissed.
        super.onPostExecute((String) link);
        owner.dismissAllowingStateLoss();
    }

    @Override
    protected final String[] getAllowedErrorCodes() {
        // The error codes this task declares to the base class as allowed.
        return new String[]{"L1", "L"};
    }

    private String requestLink(final String... params) throws ApiResponseException, XmlSerializationException, AuthTokenValidationException, DataListExceededValidationException, InputDataListElemsValidationException, InputDataValidationException, NetworkException,
            ServerException {
        try {
            // params[0] is the path, which is the only element in the array PublicLinkDialog
            // passes.
            return OnetDiscApplication.apiClient.createPublicLink(params[0], isFile);
        } catch (final NetworkException e) {
            // A network failure is reported and then rethrown, so the base task still sees it.
            ErrorReporter.report(e);
            throw e;
        }
    }
}
