/*
 * Concrete activity that inherits all of its behaviour unchanged from BaseSwipeActivity.
 */
package com.ixvavel.gapp.ui;

public class DefaultActivity extends BaseSwipeActivity {

}
