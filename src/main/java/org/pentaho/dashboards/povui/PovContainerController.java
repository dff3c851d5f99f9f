/*
 * Drives the XUL panel that lists POV filter widgets. initialize finds the panel's tree and
 * toolbar checkbox, mounts the panel in the page, binds button disabled states to the tree
 * selection and fills the tree. Each table row stands for the FilterPanel widget at the same
 * index, so the edit, remove and move actions read the first selected row, act on the model and
 * rebuild the table. Edit and add run through the command manager as Commands, and on revert this
 * ChangeHandler rebuilds the table and resets the page controller.
 */
package org.pentaho.dashboards.povui;

import com.google.gwt.core.client.JsArray;
import com.google.gwt.core.client.JsArrayString;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.RootPanel;
import com.google.gwt.user.client.ui.Widget;

import java.io.Serializable;
import java.util.List;

import org.pentaho.dashboards.filter.model.FilterPanel;
import org.pentaho.dashboards.filter.model.FilterWidget;
import org.pentaho.dashboards.filter.model.FilterWidgetFactory;
import org.pentaho.dashboards.bridge.ChangeHandler;
import org.pentaho.dashboards.bridge.Command;
import org.pentaho.dashboards.bridge.CommandManager;
import org.pentaho.dashboards.bridge.ComponentProvider;
import org.pentaho.dashboards.bridge.model.ComponentIdentity;
import org.pentaho.dashboards.bridge.model.ComponentModel;
import org.pentaho.gwt.widgets.client.messages.Messages;
import org.pentaho.ui.xul.XulComponent;
import org.pentaho.ui.xul.XulContainer;
import org.pentaho.ui.xul.XulException;
import org.pentaho.ui.xul.binding.Binding;
import org.pentaho.ui.xul.binding.BindingConvertor;
import org.pentaho.ui.xul.binding.BindingFactory;
import org.pentaho.ui.xul.components.XulCheckbox;
import org.pentaho.ui.xul.components.XulConfirmBox;
import org.pentaho.ui.xul.containers.XulTree;
import org.pentaho.ui.xul.containers.XulTreeRow;
import org.pentaho.ui.xul.impl.AbstractXulEventHandler;
import org.pentaho.ui.xul.stereotype.Bindable;
import org.pentaho.ui.xul.util.XulDialogCallback;

public class PovContainerController extends AbstractXulEventHandler implements Serializable, ChangeHandler {

  private static final long serialVersionUID = 8871897112857977735L;

  /**
   * Factory handed to every Command this controller builds.
   */
  private ComponentProvider widgetFactory = new FilterWidgetFactory();

  /**
   * container, povTable, showToolbarCheckbox and model are assigned in initialize.
   */
  XulContainer container;
  XulTree povTable;
  XulCheckbox showToolbarCheckbox;
  /**
   * Set by setCommandManager; editSelected and addPov use it without a null check.
   */
  CommandManager commandManager;
  FilterPanel model;

  /**
   * Must be set before initialize, which creates the bindings with it.
   */
  private BindingFactory bindingFactory;

  public void setCommandManager(CommandManager commandManager) {
    this.commandManager = commandManager;
  }

  /**
   * Requires setBindingFactory first and a document holding editPovContainerPanel, povTable and
   * showPovToolbar; the order is mount, bind, then fill the table.
   */
  @Bindable
  public void initialize() {
    model = FilterPanel.create();
    container = (XulContainer) document.getElementById("editPovContainerPanel");
    RootPanel.get("povpanel-controls-div").add((Widget) container.getManagedObject());

    povTable = (XulTree) document.getElementById("povTable");
    showToolbarCheckbox = (XulCheckbox) document.getElementById("showPovToolbar");
    showToolbarCheckbox.setChecked(model.isEnabled());

    // Computes the edit button's disabled value from the current selection.
    BindingConvertor<int[], Boolean> editConvertor = new BindingConvertor<int[], Boolean>() {

      public Boolean convertToBoolean(int[] value) {
        boolean enabled = true;
        int selectedRows[] = povTable.getSelectedRows();
        if (selectedRows.length > 0) {
          List<FilterWidget> widgets = model.getWidgets();
          Command command = new Command(widgetFactory, (ComponentModel) widgets.get(selectedRows[0]));

          // Only while the model is unavailable does a widget whose source type name is "sql"
          // block editing.
          if (!model.isAvailable()) {
            if (command.getSourceTypeName().equals("sql")) {
              enabled = false;
            }
          }

        }
        // Example: selection [2] with the model unavailable and widget 2 sourced from sql gives
        // enabled false, so this returns true (disabled); an empty selection also returns true.
        return !enabled || value == null || value.length == 0;
      }

      // The reverse direction yields null.
      public int[] toArray(Boolean targetVal) {
        return null;
      }

      public int[] targetToSource(Boolean targetVal) {
        return toArray(targetVal);
      }

      public Boolean sourceToTarget(int[] value) {
        return convertToBoolean(value);
      }
    };

    // Disabled exactly when no row is selected.
    BindingConvertor<int[], Boolean> emptySelectionConvertor = new BindingConvertor<int[], Boolean>() {
      public Boolean convertToBoolean(int[] value) {
        return value == null || value.length == 0;
      }

      public int[] toArray(Boolean targetVal) {
        return null;
      }

      public int[] targetToSource(Boolean targetVal) {
        return toArray(targetVal);
      }

      public Boolean sourceToTarget(int[] value) {
        return convertToBoolean(value);
      }
    };

    // Set before the four bindings below so each is created one-way, from the table's selectedRows
    // to a button's disabled property.
    bindingFactory.setBindingType(Binding.Type.ONE_WAY);

    bindingFactory.createBinding(povTable, "selectedRows", "povTableMoveSelectedUp", "disabled", new BindingConvertor[] {emptySelectionConvertor});
    bindingFactory.createBinding(povTable, "selectedRows", "povTableMoveSelectedDown", "disabled", new BindingConvertor[] {emptySelectionConvertor});
    bindingFactory.createBinding(povTable, "selectedRows", "povTableEditSelected", "disabled", new BindingConvertor[] {editConvertor});
    bindingFactory.createBinding(povTable, "selectedRows", "povTableRemoveSelected", "disabled", new BindingConvertor[] {emptySelectionConvertor});

    // false: no FilterPanel.initialize during setup.
    refreshTable(false);
  }

  public void refreshAll() {
    refreshTable(true);
  }

  /**
   * Rebuilds the tree from the model; saveApplied also reinitializes FilterPanel.
   */
  public void refreshTable(boolean saveApplied) {

    // showToolbarCheckbox is assigned only in initialize.
    if (showToolbarCheckbox != null) {
      showToolbarCheckbox.setChecked(model.isEnabled());
    }

    try {
      // All rows are removed and one is added per widget, showing its value in column 0, so row i
      // always matches model.getWidgets() index i.
      povTable.getRootChildren().removeAll();
      for (FilterWidget widget : model.getWidgets()) {
        XulTreeRow row = (XulTreeRow) document.createElement("treerow");
        row.addCellText(0, widget.getValue());
        povTable.addTreeRow(row);


      }
    } catch (XulException e) {
      e.printStackTrace();
    }

    // A failure here is shown in an alert rather than thrown.
    if (saveApplied) {
      try {
        FilterPanel.initialize();
      } catch (Exception e) {
        Window.alert(e.getMessage());
      }
    }

  }

  /**
   * Acts on the first selected row only; with no selection nothing happens.
   */
  @Bindable
  public void editSelected() {
    int selectedRows[] = povTable.getSelectedRows();

    if (selectedRows.length > 0) {
      List<FilterWidget> widgets = model.getWidgets();
      Command command = new Command(widgetFactory, (ComponentModel) widgets.get(selectedRows[0]));

      // Mirrors the check in editConvertor, here compared by the SourceType constant.
      if (!model.isAvailable()) {
        if (command.getSourceType().equals(Command.SourceType.SQL)) // don't allow editing
          return;
      }

      commandManager.execute(command);
    }
  }

  /**
   * Removes only the first selected row. Confirmation is asked first when another item's options
   * refer to that widget.
   */
  @Bindable
  public void removeSelected() {
    final int selectedRows[] = povTable.getSelectedRows();

    if (selectedRows.length > 0) {
      boolean hasParameters = false;
      final List<FilterWidget> widgets = model.getWidgets();

      // break leaves only the inner loop; hasParameters stays true once set.
      for (int i = 0; i < model.size(); i++) {
        JsArray<JsArrayString> options = model.getItem(i).getOptions();
        if (options != null) {
          for (int j = 0; j < options.length(); j++) {
            JsArrayString option = options.get(j);
            // Example: option {"Label", "x.myType"} matches when the selected widget's
            // getTypeName() is "myType"; options without exactly two entries are ignored.
            if (option != null && option.length() == 2 && option.get(1).endsWith(widgets.get(selectedRows[0]).getTypeName())) {
              hasParameters = true;
              break;
            }
          }
        }
      }

      if (hasParameters) {
        XulConfirmBox confirmDialog = null;
        try {
          confirmDialog = (XulConfirmBox) document.createElement("confirmbox");
          confirmDialog.setTitle(Messages.getString("deleteFilterConfirmationTitle"));
          confirmDialog.setMessage(Messages.getString("deleteFilterConfirmation"));
          confirmDialog.setAcceptLabel(Messages.getString("buttonDelete"));
          confirmDialog.setCancelLabel(Messages.getString("buttonCancel"));
          confirmDialog.addDialogCallback(new XulDialogCallback<String>() {

            public void onClose(XulComponent sender, Status returnCode, String retVal) {
              this.handleResult(sender, returnCode, retVal);
            }

            public void onError(XulComponent sender, Throwable t) {
              Window.alert(t.getMessage());
            }

            public void handleResult(XulComponent sender, Status returnCode, String retVal) {
              if (returnCode == Status.ACCEPT) {
                // selectedRows and widgets were captured when the dialog was built, so the widget
                // removed is the one selected then.
                model.removeItem(widgets.get(selectedRows[0]));
                refreshAll();
              }
            }
          });


        } catch (XulException e) {
          // If the confirm box can't be created, nothing is removed.
          Window.alert(e.getMessage());
          return;
        }
        confirmDialog.open();
      } else {
        // With no referring options, removal is immediate.
        model.removeItem(widgets.get(selectedRows[0]));
        refreshAll();
      }
    }
  }

  @Bindable
  public void toggleToolbar() {
    try {
      // Pushes the checkbox state to the model; on failure an alert is shown and the checkbox
      // keeps its new state.
      model.setVisible(showToolbarCheckbox.isChecked());
    } catch (Exception e) {
      Window.alert(e.getMessage());
    }
  }

  /**
   * Starts an ADD command with no existing component model.
   */
  @Bindable
  public void addPov() {
    Command command = new Command(widgetFactory);
    command.setMode(Command.Mode.ADD);
    commandManager.execute(command);
  }

  @Bindable
  public void moveSelectedUp() {
    int selectedRows[] = povTable.getSelectedRows();
    if (selectedRows.length > 0) {
      // Row 0 can't move up; for example, selected row 3 moves to index 2.
      if (selectedRows[0] > 0) {
        model.moveUp(selectedRows[0]);
        refreshAll();
        // refreshAll rebuilds every row, so the selection is set again afterwards at the row's new
        // index.
        povTable.setSelectedRows(new int[] {selectedRows[0] - 1});
      }
    }
  }

  @Bindable
  public void moveSelectedDown() {
    int selectedRows[] = povTable.getSelectedRows();
    if (selectedRows.length > 0) {
      // The last row, index size() - 1, can't move down.
      if (selectedRows[0] < model.getWidgets().size() - 1) {
        model.moveDown(selectedRows[0]);
        refreshAll();
        povTable.setSelectedRows(new int[] {selectedRows[0] + 1});
      }
    }
  }

  @Bindable
  public void onSelectionChanged(int[] selectedRows) {}

  public String getName() {
    return "povContainerController";
  }

  public void setBindingFactory(BindingFactory bindingFactory) {
    this.bindingFactory = bindingFactory;
  }


  private native static void bindWidget(FilterWidget item) /*-{


  }-*/;

  /**
   * Calls reset() on the page-level pentahoDashboardController object.
   */
  private static final native void resetNative() /*-{
    $wnd.pentahoDashboardController.reset();
  }-*/;


  /* ChangeHandler methods */
  public ComponentIdentity apply(Command command) {
    
        // Returns no identity and makes no change.
        return null;
  }

  /**
   * The table is rebuilt before command.rollback, so it reflects the model as it was before the
   * rollback; the page controller is reset last.
   */
  public void revert(Command command) {
    refreshAll();
    command.rollback();
    resetNative();
    
  }


  public void discard(Command command) {
    
  }
}
