/*
 * Navigation callbacks for the options screen, such as NavigateBackOnErrorAction calling showError
 * and DalnoVikFlow.complete calling close.
 */
package app.recording.series

interface DalnoVikNavigator {
    fun showLoading()
    fun showError()
    fun close()
    fun goBack()
}
