package sheet

import android.content.Context
import com.google.android.material.bottomsheet.BottomSheetDialog

/** The bottom-sheet dialog that the sheet fragments create. */
open class SheetDialog(context: Context, theme: Int) : BottomSheetDialog(context, theme)
