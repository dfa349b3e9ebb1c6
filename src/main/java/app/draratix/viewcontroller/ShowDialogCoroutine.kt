/*
 * Parses a JSON dialog request and shows it as an alert whose buttons are named by the request.
 * Bad JSON is logged and dropped. A finishing activity, a missing message or an empty button list
 * also ends the call with nothing shown.
 */
package app.draratix.viewcontroller

import com.draratix.android.sdk.utility.DraraTixLog

import dialog.AlertDialogView
import model.DialogButton
import model.PresentDialog

import org.json.JSONException
import org.json.JSONObject

import util.optNullableString

internal suspend fun BaseViewController.showDialogCoroutine(
    jsonString: String
) {
    DraraTixLog.d("showDialog")


    val title: String?
    val message: String?
    val buttons: ArrayList<DialogButton>?
    val dialogModel: PresentDialog

    try {
        val jobject = JSONObject(jsonString)

        title = jobject.optNullableString("title")
        message = jobject.optNullableString("message")
        val buttonsArray = jobject.optJSONArray("buttons")
        // A missing buttons array gives null. An element that is not an object throws
        // JSONException, which drops the whole request.
        buttons = if (buttonsArray != null) {
            val localButtons = arrayListOf<DialogButton>()
            for (i in 0 until buttonsArray.length()) {
                val buttonObject = buttonsArray.getJSONObject(i)
                val buttonName = buttonObject.optNullableString("name")
                val buttonScript = buttonObject.optNullableString("script")
                val button = DialogButton(buttonName, buttonScript)
                localButtons.add(button)
            }
            localButtons
        } else {
            null
        }
        dialogModel = PresentDialog(title, message, buttons)
    } catch (e: JSONException) {
        DraraTixLog.e(e.message)
        return
    }

    if (activity.isFinishing) return

    val activity = activity
    val presenter = dialogPresenter
    val model = dialogModel

    // Example: {"message":"Hi","buttons":[{"name":"OK","script":"s()"}]} stores
    // buttonScripts["OK"] = "s()", and the dialog's labels are the map's keys. Buttons with no
    // name are skipped, and a repeated name keeps its last script.
    if (message == null || buttons.isNullOrEmpty()) {
        return
    }
    for (button in buttons) {
        if (button.name != null) {
            presenter.buttonScripts[button.name] = button.script
        }
    }
    (presenter.view as AlertDialogView).showDialog(activity, model.title, model.message, presenter.buttonScripts.keys.toList())
}
