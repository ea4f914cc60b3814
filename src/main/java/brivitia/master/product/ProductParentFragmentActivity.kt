/*
 * Hosts one product fragment, group or unit, chosen by a Type passed in the intent as its enum
 * ordinal. The toolbar title follows the same type. newInstance writes the ordinal and getType
 * reads it back. onCreate sets the toolbar on every creation but adds the fragment only once.
 */
package brivitia.master.product

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import brivitia.common.activity.BaseActivity
import brivitia.common.utility.setDefaultToolbar
import brivitia.master.R

class ProductParentFragmentActivity : BaseActivity() {
    companion object {
        private const val EXT_ID = "ARG_ID"

        enum class Type {
            UOM, GROUP, NONE
        }

        /**
         * Stores eType.ordinal under EXT_ID; with the order UOM, GROUP, NONE, GROUP is stored as
         * 1.
         */
        fun newInstance(context: Context, eType: Type): Intent {
            val intent = Intent()
            intent.setClass(context, ProductParentFragmentActivity::class.java)
            intent.putExtra(EXT_ID, eType.ordinal)
            return intent
        }
    }

    private fun getType() : Type{
        // A missing extra gives -1, which matches no ordinal and falls to NONE; NONE itself,
        // stored as 2, lands there too.
        val id = intent.getIntExtra(EXT_ID, -1)
        return if (id == Type.UOM.ordinal)
            Type.UOM
        else if (id == Type.GROUP.ordinal)
            Type.GROUP
        else
            Type.NONE
    }

    private fun setFragment() {
        val type = getType()
        val fragment: androidx.fragment.app.Fragment = when (type) {
            Type.GROUP -> {
                ProductGroupFragment.newInstance(true)
            }
            Type.UOM -> {
                ProductUOMFragment.newInstance(true)
            }
            else -> {
                // For NONE a plain Fragment is added, so the container holds nothing of its own.
                Fragment()
            }
        }
        supportFragmentManager.beginTransaction().add(R.id.contentContainer, fragment).commit()
    }

    private fun setToolBar(){
        val type = getType()
        when (type) {
            Type.GROUP -> {
                setDefaultToolbar(this, getString(R.string.product_group))
            }
            Type.UOM -> {
                setDefaultToolbar(this, getString(R.string.unit_product))
            }
            else -> {
                setDefaultToolbar(this, "")
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product_parent_fragment)
        setToolBar()
        // After recreation the fragment manager restores the fragment it already holds, so adding
        // it again here would put a second copy into contentContainer.
        if (savedInstanceState == null) {
            setFragment()
        }
    }
}
