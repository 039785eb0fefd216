/*
 * When the Nielsen alert closes, clears the selected state of the About Nielsen menu item,
 * provided the menu's view still exists.
 */
package app.settings.legal

import android.content.DialogInterface
import app.R
import com.symerex.client.connect.core.ui.AnimatedTextView

class NielsenDismissListener(val menuFragment: LegalMenuFragment) :
    DialogInterface.OnDismissListener {
    override fun onDismiss(di: DialogInterface?) {
        (menuFragment.getCachedView(R.id.tv_legal_menu_option_about_nielsen) as AnimatedTextView?)?.isSelected = false
    }
}
