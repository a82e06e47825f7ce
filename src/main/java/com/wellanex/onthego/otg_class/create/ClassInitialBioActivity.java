/*
 * Takes an optional short bio for a class, saves it through setBio from the next menu item, and
 * then opens ClassVisibilityActivity. While the save runs, the uploading flag disables that item
 * through a menu refresh. Skip returns the class unchanged, and an OK result from the next screen
 * is passed straight back up so the whole chain closes.
 */
package com.wellanex.onthego.otg_class.create;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.wellanex.onthego.R;
import com.wellanex.onthego.general.BaseActivity;
import com.wellanex.onthego.objects.otg_class.OTGClass;

public class ClassInitialBioActivity extends BaseActivity {

    @Bind(R.id.acib_bio_edittext) EditText bioEt;

    private OTGClass otgClass;
    /**
     * True only between the next tap and the setBio callback, and onPrepareOptionsMenu reads it.
     */
    private boolean uploading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_initial_bio);
        setTitle("Short Bio");

        ButterKnife.bind(this);

        otgClass = (OTGClass)getIntent().getSerializableExtra("class");
        uploading = false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_lingo_next, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.mln_next) {
            uploading = true;
            // Refreshing the menu makes onPrepareOptionsMenu run and disable the item while the
            // request is in flight.
            supportInvalidateOptionsMenu();

            otgClass.setBio(bioEt.getText().toString(), ClassInitialBioActivity.this, new OTGClass.ClassProccessListener() {
                @Override
                public void onDone(boolean proccessDone, boolean error) {
                    uploading = false;
                    supportInvalidateOptionsMenu();

                    if (error) {
                        showNetworkError();
                    } else {
                        hideNetworkError();

                        // An error shows the network error view and keeps the user on this screen
                        // to retry.
                        if (proccessDone) {
                            Intent intent = new Intent(ClassInitialBioActivity.this, ClassVisibilityActivity.class);
                            intent.putExtra("class", otgClass);
                            startActivityForResult(intent, 0);
                        }
                    }
                }
            });
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (uploading) {
            // Disables the first item in the menu; when uploading is false, nothing is changed
            // here.
            menu.getItem(0).setEnabled(false);
        }
        return true;
    }

    @OnClick(R.id.acib_skip_imageview)
    void onSkipClick() {
        Intent intent = new Intent();
        intent.putExtra("class", this.otgClass);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 is the visibility screen. An OK from it is forwarded with its data, and
        // any other result leaves this screen open.
        if (resultCode == Activity.RESULT_OK && requestCode == 0) {
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }

}
