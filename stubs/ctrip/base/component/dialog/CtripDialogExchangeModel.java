// Stand-in for the host app's dialog description: kind, tag, text and what may close the dialog
// (the back key, the business's cancel button, a tap outside).
package ctrip.base.component.dialog;

public class CtripDialogExchangeModel {
    public CtripDialogType type;
    public String tag;
    public String dialogContext;
    public boolean backable;
    public boolean bussinessCancleable;
    public boolean spaceable;

    public static class CtripDialogExchangeModelBuilder {
        private final CtripDialogExchangeModel mModel = new CtripDialogExchangeModel();

        public CtripDialogExchangeModelBuilder(CtripDialogType type, String tag) {
            mModel.type = type;
            mModel.tag = tag;
        }

        public CtripDialogExchangeModelBuilder setBackable(boolean backable) {
            mModel.backable = backable;
            return this;
        }

        public CtripDialogExchangeModelBuilder setBussinessCancleable(boolean cancelable) {
            mModel.bussinessCancleable = cancelable;
            return this;
        }

        public CtripDialogExchangeModelBuilder setSpaceable(boolean spaceable) {
            mModel.spaceable = spaceable;
            return this;
        }

        public CtripDialogExchangeModelBuilder setDialogContext(String text) {
            mModel.dialogContext = text;
            return this;
        }

        public CtripDialogExchangeModel creat() {
            return mModel;
        }
    }
}
