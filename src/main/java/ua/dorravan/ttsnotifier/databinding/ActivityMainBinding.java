/*
 * Connects the activity_main layout to typed fields. inflate builds the view tree from that layout
 * and hands its root to bind, which finds each required child by id and passes them all to the
 * private constructor. A binding exists only once all fifteen children have been found, so callers
 * can use each field without null checks. getRoot returns the ScrollView at the top of that tree.
 */
package ua.dorravan.ttsnotifier.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.textfield.TextInputEditText;

import ua.dorravan.ttsnotifier.R;

/**
 * Every field is final and set once, and the constructor is private, so bind is the only way to
 * get an instance and its views never change afterwards.
 */
public final class ActivityMainBinding implements ViewBinding {
  /**
   * Kept private and reached through getRoot, which returns it as a ScrollView to match the cast
   * in bind.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final MaterialButton btnCallRole;

  @NonNull
  public final MaterialButton btnNotifAccess;

  @NonNull
  public final MaterialButton btnTest;

  @NonNull
  public final MaterialButton btnUpdate;

  @NonNull
  public final TextInputEditText etKeywordsExclude;

  @NonNull
  public final TextInputEditText etKeywordsInclude;

  @NonNull
  public final TextInputEditText etSearch;

  @NonNull
  public final ProgressBar progressApps;

  @NonNull
  public final RecyclerView rvApps;

  @NonNull
  public final MaterialSwitch swBtOnly;

  @NonNull
  public final MaterialSwitch swEnabled;

  @NonNull
  public final TextView tvCallRole;

  @NonNull
  public final TextView tvFooter;

  @NonNull
  public final TextView tvListTitle;

  @NonNull
  public final TextView tvNotifAccess;

  /**
   * Only bind calls this, after confirming each view is non-null; the constructor itself checks
   * nothing and just stores the references.
   */
  private ActivityMainBinding(@NonNull ScrollView rootView, @NonNull MaterialButton btnCallRole,
      @NonNull MaterialButton btnNotifAccess, @NonNull MaterialButton btnTest,
      @NonNull MaterialButton btnUpdate, @NonNull TextInputEditText etKeywordsExclude,
      @NonNull TextInputEditText etKeywordsInclude, @NonNull TextInputEditText etSearch,
      @NonNull ProgressBar progressApps, @NonNull RecyclerView rvApps,
      @NonNull MaterialSwitch swBtOnly, @NonNull MaterialSwitch swEnabled,
      @NonNull TextView tvCallRole, @NonNull TextView tvFooter, @NonNull TextView tvListTitle,
      @NonNull TextView tvNotifAccess) {
    this.rootView = rootView;
    this.btnCallRole = btnCallRole;
    this.btnNotifAccess = btnNotifAccess;
    this.btnTest = btnTest;
    this.btnUpdate = btnUpdate;
    this.etKeywordsExclude = etKeywordsExclude;
    this.etKeywordsInclude = etKeywordsInclude;
    this.etSearch = etSearch;
    this.progressApps = progressApps;
    this.rvApps = rvApps;
    this.swBtOnly = swBtOnly;
    this.swEnabled = swEnabled;
    this.tvCallRole = tvCallRole;
    this.tvFooter = tvFooter;
    this.tvListTitle = tvListTitle;
    this.tvNotifAccess = tvNotifAccess;
  }

  /**
   * Narrows the ViewBinding return type to ScrollView, so callers get the concrete root without a
   * cast.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the root is inflated with no parent and left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, lets the inflater build layout parameters suited to it, but false
    // keeps the inflater from attaching; attaching is done in the next step instead.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after any attach, so if a child is missing the exception is thrown even though
    // the root has already been added to parent.
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so the first missing view can be named in the exception.
    int id;
    // A break out of this labelled block skips the return and lands on the throw below, with id
    // still holding the lookup that failed.
    missingId: {
      // Lookups run in field order and stop at the first miss; if btnTest and tvFooter were both
      // absent, only btnTest would be reported.
      id = R.id.btnCallRole;
      MaterialButton btnCallRole = ViewBindings.findChildViewById(rootView, id);
      if (btnCallRole == null) {
        break missingId;
      }

      id = R.id.btnNotifAccess;
      MaterialButton btnNotifAccess = ViewBindings.findChildViewById(rootView, id);
      if (btnNotifAccess == null) {
        break missingId;
      }

      id = R.id.btnTest;
      MaterialButton btnTest = ViewBindings.findChildViewById(rootView, id);
      if (btnTest == null) {
        break missingId;
      }

      id = R.id.btnUpdate;
      MaterialButton btnUpdate = ViewBindings.findChildViewById(rootView, id);
      if (btnUpdate == null) {
        break missingId;
      }

      id = R.id.etKeywordsExclude;
      TextInputEditText etKeywordsExclude = ViewBindings.findChildViewById(rootView, id);
      if (etKeywordsExclude == null) {
        break missingId;
      }

      id = R.id.etKeywordsInclude;
      TextInputEditText etKeywordsInclude = ViewBindings.findChildViewById(rootView, id);
      if (etKeywordsInclude == null) {
        break missingId;
      }

      id = R.id.etSearch;
      TextInputEditText etSearch = ViewBindings.findChildViewById(rootView, id);
      if (etSearch == null) {
        break missingId;
      }

      id = R.id.progressApps;
      ProgressBar progressApps = ViewBindings.findChildViewById(rootView, id);
      if (progressApps == null) {
        break missingId;
      }

      id = R.id.rvApps;
      RecyclerView rvApps = ViewBindings.findChildViewById(rootView, id);
      if (rvApps == null) {
        break missingId;
      }

      id = R.id.swBtOnly;
      MaterialSwitch swBtOnly = ViewBindings.findChildViewById(rootView, id);
      if (swBtOnly == null) {
        break missingId;
      }

      id = R.id.swEnabled;
      MaterialSwitch swEnabled = ViewBindings.findChildViewById(rootView, id);
      if (swEnabled == null) {
        break missingId;
      }

      id = R.id.tvCallRole;
      TextView tvCallRole = ViewBindings.findChildViewById(rootView, id);
      if (tvCallRole == null) {
        break missingId;
      }

      id = R.id.tvFooter;
      TextView tvFooter = ViewBindings.findChildViewById(rootView, id);
      if (tvFooter == null) {
        break missingId;
      }

      id = R.id.tvListTitle;
      TextView tvListTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvListTitle == null) {
        break missingId;
      }

      id = R.id.tvNotifAccess;
      TextView tvNotifAccess = ViewBindings.findChildViewById(rootView, id);
      if (tvNotifAccess == null) {
        break missingId;
      }

      // Reached only when all fifteen lookups succeeded. The cast assumes the layout's top view is
      // a ScrollView; any other root type throws ClassCastException here instead.
      return new ActivityMainBinding((ScrollView) rootView, btnCallRole, btnNotifAccess, btnTest,
          btnUpdate, etKeywordsExclude, etKeywordsInclude, etSearch, progressApps, rvApps,
          swBtOnly, swEnabled, tvCallRole, tvFooter, tvListTitle, tvNotifAccess);
    }
    // The message carries the full resource name, such as ua.dorravan.ttsnotifier:id/btnTest,
    // rather than the raw integer id.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means no caller ever receives a partly bound object.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
