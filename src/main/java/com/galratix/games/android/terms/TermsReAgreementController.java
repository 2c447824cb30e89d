/*
 * Checks whether the signed-in user must accept any terms again and, if so, shows them in a
 * non-cancelable dialog whose only button sends the acceptance. reAgreementTerms stores the
 * activity, executor and listener for later steps and fetches the terms on the executor. It then
 * switches to the UI thread to either finish at once or show the dialog. Agreeing posts the
 * document IDs to the re-agreement API and then finishes. The listener is told when terms were
 * accepted, when none were required, and when the fetch failed.
 */
package com.galratix.games.android.terms;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Typeface;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;

import com.galratix.games.android.sdk.basement.R;
import com.galratix.games.api.store.terms.GetTermsApi;
import com.galratix.games.api.store.terms.GetTermsResponseModel;
import com.galratix.games.api.store.terms.ReAgreementApi;
import com.galratix.games.api.store.terms.ReAgreementRequestModel;
import com.galratix.games.log.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

/**
 * 再同意が必要な規約をダイアログで表示し、同意されたら再同意APIに送ります。
 */
public class TermsReAgreementController {

    private final String openId;
    private final String accessToken;
    private final boolean isAdult;

    /**
     * Set by showDialog and cleared by agree, so reloadDialog acts only on a dialog still waiting
     * for consent.
     */
    private AlertDialog dialog;
    private Activity activity;
    private ExecutorService executor;
    private TermsReAgreementListener listener;
    /**
     * Holds only the documents that need agreement; it is set on the UI thread before showDialog
     * and read again by agree to build the request.
     */
    private List<GetTermsResponseModel.Document> documents;

    public TermsReAgreementController(String openId, String accessToken, boolean isAdult) {
        this.openId = openId;
        this.accessToken = accessToken;
        this.isAdult = isAdult;
    }

    /** 再同意の確認を開始します。 */
    public void reAgreementTerms(final Activity activity, final ExecutorService executor, final TermsReAgreementListener listener) {
        this.activity = activity;
        this.executor = executor;
        this.listener = listener;
        final Future<GetTermsApi.Response> future = new GetTermsApi.Request(isAdult, openId, accessToken).execute(executor);
        // Queued behind the request, so it never blocks a single-thread executor.
        executor.submit(() -> {
            final List<GetTermsResponseModel.Document> required = new ArrayList<>();
            try {
                final GetTermsApi.Response response = future.get();
                final GetTermsResponseModel model = response.get();
                // A non-2xx status, a model error, a missing document list or an exception all
                // leave the list empty, which ends the check as if nothing needed agreement.
                if (response.getHttpStatus() / 100 == 2 && model != null && model.getError() == null
                        && model.getDocuments() != null) {
                    for (GetTermsResponseModel.Document document : model.getDocuments()) {
                        if (document.isAgreementRequired()) {
                            required.add(document);
                        }
                    }
                }
            } catch (Throwable t) {
                t.printStackTrace(Log.err());
            }
            activity.runOnUiThread(() -> {
                if (required.isEmpty()) {
                    listener.onReAgreementCheckFinished();
                } else {
                    // Assigned on the UI thread, the same thread that showDialog and the agree
                    // button use.
                    documents = required;
                    showDialog();
                }
            });
        });
    }

    /** 表示中のダイアログを作り直します。 */
    public void reloadDialog() {
        // Does nothing before the fetch ends, when no terms were required, or after agreement;
        // otherwise it rebuilds the message from the stored documents.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            showDialog();
        }
    }

    private void showDialog() {
        final SpannableStringBuilder message = new SpannableStringBuilder();
        for (GetTermsResponseModel.Document document : documents) {
            // Documents are separated by one blank line; each is shown as a bold title line
            // followed by its HTML content as styled text.
            if (message.length() > 0) {
                message.append("\n\n");
            }
            final int start = message.length();
            message.append(document.getTitle());
            // EXCLUSIVE_EXCLUSIVE keeps the bold from spreading to the newline and content
            // appended right after the title.
            message.setSpan(new StyleSpan(Typeface.BOLD), start, message.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            message.append("\n").append(fromHtml(document.getContent()));
        }
        dialog = new AlertDialog.Builder(activity, com.galratix.games.android.menu.store.optional.R.style.Theme_SimpleAlertDialog)
                .setTitle(R.string.terms_dialog_title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.terms_dialog_button_agree, (d, which) -> agree())
                .show();
    }

    @SuppressWarnings("deprecation")
    private static CharSequence fromHtml(String html) {
        // Null content becomes empty text; the deprecated single-argument Html.fromHtml is used,
        // which is why the warning is suppressed.
        final SpannableStringBuilder text = new SpannableStringBuilder(html == null ? "" : Html.fromHtml(html));
        // Html ends paragraphs with blank lines.
        while (text.length() > 0 && Character.isWhitespace(text.charAt(text.length() - 1))) {
            // For example, converted text that ends in two newlines loses both, so the gap between
            // documents stays at one blank line.
            text.delete(text.length() - 1, text.length());
        }
        return text;
    }

    private void agree() {
        // Cleared first, so a reloadDialog during the request cannot reopen the dialog.
        dialog = null;
        final ReAgreementRequestModel request = new ReAgreementRequestModel();
        for (GetTermsResponseModel.Document document : documents) {
            request.addReAgreementDocumentId(document.getId());
        }
        final Future<ReAgreementApi.Response> future = new ReAgreementApi.Request(request, openId, accessToken).execute(executor);
        executor.submit(() -> {
            try {
                future.get(); // any outcome lets the flow go on
            } catch (Throwable t) {
                t.printStackTrace(Log.err());
            }
            activity.runOnUiThread(listener::onReAgreementCheckFinished);
        });
    }
}
