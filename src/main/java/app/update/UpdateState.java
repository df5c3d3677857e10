/*
 * Outcome passed to UpdateView.showResult, telling the view which result to show.
 */
package app.update;

public enum UpdateState {
  DoUpdate,
  DoneUpdate,
  CanNotUpdate,
  Dfu,
  LowBattery,
  RequireConsoleUpdate,
  DifferentCartridge,
  Error,
  MobileError,
}
