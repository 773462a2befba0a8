package com.elnovel.ui.feedback;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import app.core.LayoutResources;
import app.resources.StringResources2;
import app.resources.ViewIds;
import app.account.ClientException;
import app.account.SessionManager;
import app.network2.AppServices;
import app.async.BackgroundTask;
import app.util.AppLog;
import app.util.DisplayUtils;
import com.elnovel.library.storage.BookStorage;

import com.elnovel.comics.app.ComicsApp;
import com.elnovel.ui.BaseFragment;
import com.elnovel.ui.widget.CXTextView;

import java.util.Map;

/**
 * Fragment that displays a feedback form for the user to submit issue reports/feature requests.
 */
public class FeedbackFragment extends BaseFragment {

  // the users feedback message
  private EditText messageField;

  // the users email address for any follow up needed
  private EditText emailField;

  // submit button
  private Button submitButton;

  // text field for displaying any error message
  private CXTextView errorMessageView;

  private ProgressBar progressBar;

  private SubmitFeedbackTask submitTask;


  /**
   * Listener for callbacks on feedback that is successfully submitted.
   */
  interface SubmitListener {

    /**
     * Callback upon successfully submitting feedback.
     *
     * @param message   the feedback details
     * @param emailAddr the user supplied email address (if provided)
     */
    void onFeedbackSubmitted(String message, String emailAddr);
  }


  // notified once feedback has been submitted successfully
  private SubmitListener feedbackListener;

  /**
   * Creates a new instance of FeedbackFragment.
   *
   * @param initialMessage Initial message, stored in the fragment's arguments.
   * @return FeedbackFragment
   */
  public static FeedbackFragment newInstance(String initialMessage) {
    FeedbackFragment feedbackFragment = new FeedbackFragment();
    Bundle args = new Bundle();
    // This key must match the one read in onActivityCreated.
    args.putString("argument_initialMessage", initialMessage);
    feedbackFragment.setArguments(args);
    return feedbackFragment;
  }

  public void setFeedbackListener(SubmitListener feedbackListener) {
    this.feedbackListener = feedbackListener;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    ComicsApp app = (ComicsApp) getActivity().getApplication();
    // Null arguments also skip restoring the draft.
    Bundle args = getArguments();
    // without an initial message, restore the previously saved draft
    if (args != null && TextUtils.isEmpty(args.getString("argument_initialMessage"))) {
      String logMessage = app.getSettings().getFeedbackDraft();
      messageField.setText(logMessage);
    } else if (args != null) {
      messageField.setText(args.getString("argument_initialMessage"));
    }

    SessionManager sessionManager = app.getSessionManager();
    String emailAddress = sessionManager.getEmailAddress();
    emailField.setText(emailAddress);

    // The watcher is attached after the draft is restored, so restoring does not run it. The
    // submit button keeps its layout state until the first edit.
    messageField.addTextChangedListener(messageWatcher);
    submitButton.setOnClickListener(submitClickListener);
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                           @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(LayoutResources.fragment_feedback, container, false);

    submitButton = (Button) view.findViewById(ViewIds.FeedbackFragment_submit);
    emailField = (EditText) view.findViewById(ViewIds.FeedbackFragment_emailAddress);
    messageField = (EditText) view.findViewById(ViewIds.FeedbackFragment_message);
    errorMessageView = (CXTextView) view.findViewById(ViewIds.FeedbackFragment_errorMessage);
    progressBar = (ProgressBar) view.findViewById(ViewIds.FeedbackFragment_progressBar);

    return view;
  }

  @Override
  public void onStop() {
    super.onStop();

    // Any submission in flight is cancelled when the fragment stops. Only another click starts a
    // new one.
    if (submitTask != null) {
      submitTask.cancel(true);
      progressBar.setVisibility(View.GONE);
      submitButton.setEnabled(messageField.length() > 0);
    }
  }

  /**
   * Click listener for when the user presses the submit button.
   */
  private View.OnClickListener submitClickListener =
      new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          if (submitTask != null) {
            // if we have an outstanding submission
            // cancel the task before starting a new one
            submitTask.cancel(true);
          }

          String message = messageField.getText().toString();
          String emailAddress = emailField.getText().toString();

          Activity activity = getActivity();
          ComicsApp app = (ComicsApp) activity.getApplication();
          // The draft is saved before sending, so the text survives a failed or cancelled
          // submission. It is cleared only on success.
          app.getSettings().setFeedbackDraft(message);

          // The button stays disabled until the task reports back. Typing also re-enables it
          // through messageWatcher.
          submitButton.setEnabled(false);
          errorMessageView.setText(null);

          // Display and storage details are gathered here on the calling thread, in the task's
          // constructor, before the background work starts.
          submitTask = new SubmitFeedbackTask(activity, app.getSessionManager());
          // Argument order matters: doInBackground reads the message as strings[0] and the email
          // as strings[1].
          submitTask.execute(message, emailAddress);
        }
      };

  /**
   * Listens for changes to the feed back message. This is to disable/enable the submit button
   * based on whether or not a message has been entered.
   */
  private TextWatcher messageWatcher = new TextWatcher() {
    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
      // do nothing
    }

    @Override
    public void afterTextChanged(Editable editable) {
      // Any non-empty text enables submit, including whitespace only.
      submitButton.setEnabled(editable.length() > 0);
    }
  };

  /**
   * Task that gathers detail information about the state of the application and submits it
   * together with the feedback.
   */
  private class SubmitFeedbackTask extends BackgroundTask<String, Void, Boolean> {

    private final SessionManager client;

    private final String displayInfo;

    private final String storageInfo;

    private final String systemStorageInfo;

    SubmitFeedbackTask(Context context, SessionManager client) {
      this.client = client;
      this.displayInfo = DisplayUtils.getDisplay(context);
      BookStorage bookStorage = AppServices.getBookStorage(context);
      this.storageInfo = bookStorage.toString();
      this.systemStorageInfo = bookStorage.describeDirs(context);
    }

    @Override
    protected void onPreExecute() {
      progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected Boolean doInBackground(String... strings) {
      String message = strings[0];
      String emailAddr = strings[1];
      boolean success = true;

      // The report holds the user's message, then the debug log, then a dump of every live thread,
      // then display and storage details.
      StringBuilder bank = new StringBuilder();
      bank.append(message);
      bank.append("\n\n------Debug log:\n\n");
      bank.append(AppLog.getLog());

      bank.append("\n\n------Thread states:\n\n");
      for (Map.Entry<Thread, StackTraceElement[]> stackTrace
          : Thread.getAllStackTraces().entrySet()) {

        bank.append(stackTrace.getKey().toString());
        bank.append("\n");
        for (StackTraceElement el : stackTrace.getValue()) {
          bank.append("  ");
          bank.append(el);
          bank.append("\n");
        }
      }

      bank.append("\n").append("Display info: ").append(displayInfo).append("\n")
          .append("Storage info: ").append(storageInfo).append("\n")
          .append("System storage info: ").append(systemStorageInfo);


      // Only ClientException counts as failure. Any other exception is not caught here.
      try {
        client.getStoreClient()
            .sendFeedback(bank.toString(), emailAddr);
      }
      catch (ClientException e) {
        AppLog.debugWithThrowable("SubmitFeedbackTask",
            "Error submitting user feedback.", e);
        success = false;
      }

      return success;
    }

    @Override
    protected void onPostExecute(Boolean success) {
      if (success) {
        // The fields are read again now, so the listener receives the text as it stands at
        // completion.
        String message = messageField.getText().toString();
        String emailAddress = emailField.getText().toString();
        // Clearing the text also runs messageWatcher, which disables the button as well.
        messageField.setText("");
        submitButton.setEnabled(false);

        Activity activity = getActivity();
        ComicsApp app = (ComicsApp) activity.getApplication();
        app.getSettings().clearFeedbackDraft();
        Toast.makeText(activity, StringResources2.feedback_success_message, Toast.LENGTH_LONG)
            .show();

        if (feedbackListener != null) {
          feedbackListener.onFeedbackSubmitted(message, emailAddress);
        }

        // feedback was submitted successfully, so close the screen
        getActivity().finish();
      }
      else {
        // The progress bar is hidden only on failure. On success the activity finishes instead.
        submitButton.setEnabled(true);
        progressBar.setVisibility(View.GONE);
        errorMessageView.setText(StringResources2.feedback_failure_message);
      }
    }
  }


  @Override
  public String getTitle() {
    // no title for this fragment
    return null;
  }
}
