package app.ui.shop;

import android.os.Bundle;

import com.quadro.tv.platform.R;

import app.content.dictionary.Dictionary;
import app.content.model.DataSourceBinding;
import app.module.child.ModuleChildActivity;
import app.search.sources.SectionSourceFactory;

/**
 * The shop screen opened from the menu: a grid of the offers (packs) the vending manager knows.
 */
public class ShopActivity extends ModuleChildActivity {

    @Override
    public String getScreenName() {
        return "Shop";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The shop link carries no title, so the menu's shop text is used for the toolbar.
        if (getIntent().getStringExtra(TITLE_EXTRA) == null) {
            getIntent().putExtra(TITLE_EXTRA, Dictionary.getInstance().getString(R.string.menu_shop_text));
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public DataSourceBinding createDataSource(String dataSourceId) {
        // All offers, without status or purchase type filters.
        return new SectionSourceFactory().createSectionSource("offers", null);
    }
}
