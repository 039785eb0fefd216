/*
 * Time-header contract: EpgDataView plus a time-area refresh and display of a focused program.
 */
package d.a.a.a.b.epg;

public interface TimeAreaView extends EpgDataView {

    void refreshTimeArea();

    void showFocusedProgram(ProgramItem programItem);
}
