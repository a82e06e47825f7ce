/*
 * Hosts the notebook screen. After inflating the layout, it takes the notebook fragment declared
 * there, shows its tutorial and passes it a notebook id from the launching intent. The options
 * menu's add item reads the fragment's selected notebook. It then either opens
 * AddMySentenceActivity for that notebook or shows an alert.
 */
package com.wellanex.onthego.notebook;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.wellanex.onthego.R;
import com.wellanex.onthego.general.BaseActivity;
import com.wellanex.onthego.objects.Notebook;
import com.wellanex.onthego.utils.Utils;

public class MySentenceActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_sentence);
        setTitle("Notebook Home");

        // The fragment comes from the layout, so this lookup only works after setContentView. The
        // cast fails if that id holds another fragment type.
        MySentencesNotebookFragment mainNotebookFragment =
                (MySentencesNotebookFragment) getSupportFragmentManager().findFragmentById(R.id.ams_main_fragment);

        mainNotebookFragment.showTutorial();

        // When the launching intent has no id_from_noti extra, -1 is passed.
        mainNotebookFragment
                .setNotebookIdFromNotification(getIntent().getIntExtra("id_from_noti", -1));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_my_sentence, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.man_add:
                // Sentences can only be added to the default notebook or to the user's own notebooks.
                MySentencesNotebookFragment mainNotebookFragment =
                        (MySentencesNotebookFragment) getSupportFragmentManager().findFragmentById(R.id.ams_main_fragment);

                Notebook nb = mainNotebookFragment.getSelectedNotebook();

                if (nb.getId() == 0 || nb.isMyNotebook(MySentenceActivity.this)) {
                    // Blank original and translated extras open the add screen empty, and the
                    // target notebook id is passed alongside them.
                    Intent intent = new Intent(MySentenceActivity.this, AddMySentenceActivity.class);
                    intent.putExtra("original", "");
                    intent.putExtra("translated", "");
                    intent.putExtra("fromNotebook", true);
                    intent.putExtra("notebook", nb.getId());

                    startActivity(intent);
                } else {
                    Utils.createAlert(MySentenceActivity.this, "You can’t edit this because it’s a shared notebook.");
                }
                break;
        }
        // Every item, the handled add item included, still reaches the base class, and its result
        // is returned.
        return super.onOptionsItemSelected(item);
    }
}
