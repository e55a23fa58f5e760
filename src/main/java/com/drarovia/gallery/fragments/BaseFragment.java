/*
 * Turns on options-menu callbacks in onCreate, so every subclass receives onCreateOptionsMenu and
 * onPrepareOptionsMenu.
 */
package com.drarovia.gallery.fragments;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {
  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);

  }




}
