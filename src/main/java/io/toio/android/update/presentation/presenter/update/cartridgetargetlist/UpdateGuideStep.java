/*
 * Describes one page of the update guide: displayed text, spoken text, a raw resource id and an
 * optional frame range. It is Serializable, and so is the nested FrameRange it holds.
 * GuideStepFactory, exposed as Companion, builds the step arrays for console or cartridge devices
 * from string and raw resources through a Context. A flag chooses between a seven-step and a
 * five-step sequence. The pager adapter turns each array into pages, one fragment per step.
 */
package io.toio.android.update.presentation.presenter.update.cartridgetargetlist;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.toio.android.update.R;
import io.toio.android.update.domain.model.ToioType;

import java.io.Serializable;

public final class UpdateGuideStep implements Serializable {
    public static final GuideStepFactory Companion = new GuideStepFactory();
    @Nullable
    private FrameRange frameRange;
    /**
     * An R.raw resource id; the factory fills it from the guide_console and guide_cartridge
     * entries.
     */
    private final int rawResId;

    @NonNull
    private final String speakText;
    @NonNull
    private final String text;

    public UpdateGuideStep(@NonNull String text, int rawResId, @Nullable FrameRange frameRange, @NonNull String speakText) {
        this.text = text;
        this.rawResId = rawResId;
        this.frameRange = frameRange;
        this.speakText = speakText;
    }

    // The spoken text defaults to the displayed text
    public UpdateGuideStep(@NonNull String text, int rawResId, @Nullable FrameRange frameRange) {
        this(text, rawResId, frameRange, text);
    }

    public final int getRawResId() {
        return rawResId;
    }

    @Nullable
    public final FrameRange getFrameRange() {
        return frameRange;
    }

    @NonNull
    public final String getSpeakText() {
        return speakText;
    }

    @NonNull
    public final String getText() {
        return text;
    }

    /**
     * Pair of frame numbers compared by value. Nothing checks that minFrame is no greater than
     * maxFrame, though every range the factory builds keeps that order, from 0–120 up to 240–360.
     */
    public static final class FrameRange implements Serializable {
        private final int maxFrame;
        private final int minFrame;

        public FrameRange(int minFrame, int maxFrame) {
            this.minFrame = minFrame;
            this.maxFrame = maxFrame;
        }

        public final int getMaxFrame() {
            return this.maxFrame;
        }

        public final int getMinFrame() {
            return this.minFrame;
        }

        @Override
        public boolean equals(@Nullable Object obj) {
            // Two ranges are equal only when both ends match; for example, FrameRange(0, 120)
            // equals another FrameRange(0, 120) but not FrameRange(0, 240).
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof FrameRange)) {
                return false;
            }
            FrameRange frameRange = (FrameRange) obj;
            if (minFrame != frameRange.minFrame) {
                return false;
            }
            if (maxFrame != frameRange.maxFrame) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            // Consistent with equals because it uses the same two fields; Integer.hashCode returns
            // the value itself, so (0, 240) hashes to 240 and (60, 180) to 60*31+180 = 2040.
            return Integer.hashCode(minFrame) * 31 + Integer.hashCode(maxFrame);
        }

        @NonNull
        @Override
        public String toString() {
            return "RepeatAnimationConfig(minFrame=" + minFrame + ", maxFrame=" + maxFrame + ")";
        }
    }

    /**
     * Its private constructor leaves the Companion field as the only instance.
     */
    public static final class GuideStepFactory {
        private GuideStepFactory() {
        }

        @NonNull
        public final UpdateGuideStep[] getGuideSteps(@NonNull Context context, @NonNull ToioType toioType, boolean isAlternative) {
            // When isAlternative is true, the 7-step sequence is used; when false, the 5-step "New"
            // sequence is used.
            switch (toioType) {
                // Each call builds a fresh array and reads the strings from the given Context's
                // resources at that moment.
                case CONSOLE:
                    return isAlternative ? consoleSteps(context) : consoleStepsNew(context);
                case CARTRIDGE:
                    return isAlternative ? cartridgeSteps(context) : cartridgeStepsNew(context);
                default:
                    // Any other ToioType throws an Exception with the message "not supported". It
                    // passes through sneakyThrow even though getGuideSteps declares no checked
                    // exception. The outer throw is never reached, because sneakyThrow throws
                    // first.
                    throw sneakyThrow(new Exception("not supported"));
            }
        }

        // Throws a checked exception without declaring it
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            // The cast to T is unchecked and erased, so the original Throwable is thrown unchanged
            // and the RuntimeException return type is never produced.
            throw (T) thrown;
        }

        @NonNull
        private final UpdateGuideStep[] consoleSteps(@NonNull Context context) {
            String string = context.getString(R.string.updatetargetlist_message_console_01);
            FrameRange frameRange = new FrameRange(0, 240);
            String string2 = context.getString(R.string.speak_updatetargetlist_message_console_01);
            // Only the first and last steps use the four-argument constructor, so only they have a
            // separate speak_ string; the other five speak their displayed text.
            UpdateGuideStep updateGuideStep = new UpdateGuideStep(string, R.raw.guide_console_step01, frameRange, string2);
            String string3 = context.getString(R.string.updatetargetlist_message_console_02);
            UpdateGuideStep updateGuideStep2 = new UpdateGuideStep(string3, R.raw.guide_console_step02, new FrameRange(60, 180));
            String string4 = context.getString(R.string.updatetargetlist_message_console_03);
            UpdateGuideStep updateGuideStep3 = new UpdateGuideStep(string4, R.raw.guide_console_step03, new FrameRange(180, 300));
            String string5 = context.getString(R.string.updatetargetlist_message_console_04);
            UpdateGuideStep updateGuideStep4 = new UpdateGuideStep(string5, R.raw.guide_console_step04, new FrameRange(60, 180));
            String string6 = context.getString(R.string.updatetargetlist_message_console_05);
            UpdateGuideStep updateGuideStep5 = new UpdateGuideStep(string6, R.raw.guide_console_step05, new FrameRange(0, 240));
            String string7 = context.getString(R.string.updatetargetlist_message_console_06);
            UpdateGuideStep updateGuideStep6 = new UpdateGuideStep(string7, R.raw.guide_console_step06, new FrameRange(0, 120));
            String string8 = context.getString(R.string.updatetargetlist_message_console_07);
            FrameRange frameRange2 = new FrameRange(0, 120);
            String string9 = context.getString(R.string.speak_updatetargetlist_message_console_07);
            return new UpdateGuideStep[]{updateGuideStep, updateGuideStep2, updateGuideStep3, updateGuideStep4, updateGuideStep5, updateGuideStep6, new UpdateGuideStep(string8, R.raw.guide_console_step07, frameRange2, string9)};
        }

        @NonNull
        private final UpdateGuideStep[] consoleStepsNew(@NonNull Context context) {
            String string = context.getString(R.string.updatetargetlist_message_console_01);
            FrameRange frameRange = new FrameRange(0, 240);
            String string2 = context.getString(R.string.speak_updatetargetlist_message_console_01);
            UpdateGuideStep updateGuideStep = new UpdateGuideStep(string, R.raw.guide_console_step01, frameRange, string2);
            String string3 = context.getString(R.string.updatetargetlist_message_console_02);
            UpdateGuideStep updateGuideStep2 = new UpdateGuideStep(string3, R.raw.guide_console_step02, new FrameRange(60, 180));
            String string4 = context.getString(R.string.updatetargetlist_message_console_new_03);
            UpdateGuideStep updateGuideStep3 = new UpdateGuideStep(string4, R.raw.guide_console_new_step03, new FrameRange(241, 359));
            String string5 = context.getString(R.string.updatetargetlist_message_console_new_04);
            UpdateGuideStep updateGuideStep4 = new UpdateGuideStep(string5, R.raw.guide_console_new_step04, new FrameRange(0, 120));
            String string6 = context.getString(R.string.updatetargetlist_message_console_new_05);
            FrameRange frameRange2 = new FrameRange(0, 120);
            String string7 = context.getString(R.string.speak_updatetargetlist_message_console_new_05);
            // As in the seven-step sequence, only the first and last steps carry separate spoken
            // strings.
            return new UpdateGuideStep[]{updateGuideStep, updateGuideStep2, updateGuideStep3, updateGuideStep4, new UpdateGuideStep(string6, R.raw.guide_console_new_step05, frameRange2, string7)};
        }

        @NonNull
        private final UpdateGuideStep[] cartridgeSteps(@NonNull Context context) {
            String string = context.getString(R.string.updatetargetlist_message_cartridge_01);
            FrameRange frameRange = new FrameRange(0, 240);
            String string2 = context.getString(R.string.speak_updatetargetlist_message_cartridge_01);
            UpdateGuideStep updateGuideStep = new UpdateGuideStep(string, R.raw.guide_cartridge_step01, frameRange, string2);
            String string3 = context.getString(R.string.updatetargetlist_message_cartridge_02);
            UpdateGuideStep updateGuideStep2 = new UpdateGuideStep(string3, R.raw.guide_cartridge_step02, new FrameRange(60, 180));
            String string4 = context.getString(R.string.updatetargetlist_message_cartridge_03);
            UpdateGuideStep updateGuideStep3 = new UpdateGuideStep(string4, R.raw.guide_cartridge_step03, new FrameRange(180, 300));
            String string5 = context.getString(R.string.updatetargetlist_message_cartridge_04);
            UpdateGuideStep updateGuideStep4 = new UpdateGuideStep(string5, R.raw.guide_cartridge_step04, new FrameRange(240, 360));
            String string6 = context.getString(R.string.updatetargetlist_message_cartridge_05);
            UpdateGuideStep updateGuideStep5 = new UpdateGuideStep(string6, R.raw.guide_cartridge_step05, new FrameRange(0, 240));
            String string7 = context.getString(R.string.updatetargetlist_message_cartridge_06);
            UpdateGuideStep updateGuideStep6 = new UpdateGuideStep(string7, R.raw.guide_cartridge_step06, new FrameRange(0, 120));
            String string8 = context.getString(R.string.updatetargetlist_message_cartridge_07);
            FrameRange frameRange2 = new FrameRange(0, 120);
            String string9 = context.getString(R.string.speak_updatetargetlist_message_cartridge_07);
            // The seventh step pairs the cartridge_07 display and speak strings with range 0–120.
            return new UpdateGuideStep[]{updateGuideStep, updateGuideStep2, updateGuideStep3, updateGuideStep4, updateGuideStep5, updateGuideStep6, new UpdateGuideStep(string8, R.raw.guide_cartridge_step07, frameRange2, string9)};
        }

        @NonNull
        private final UpdateGuideStep[] cartridgeStepsNew(@NonNull Context context) {
            String string = context.getString(R.string.updatetargetlist_message_cartridge_01);
            FrameRange frameRange = new FrameRange(0, 240);
            String string2 = context.getString(R.string.speak_updatetargetlist_message_cartridge_01);
            UpdateGuideStep updateGuideStep = new UpdateGuideStep(string, R.raw.guide_cartridge_step01, frameRange, string2);
            String string3 = context.getString(R.string.updatetargetlist_message_cartridge_02);
            UpdateGuideStep updateGuideStep2 = new UpdateGuideStep(string3, R.raw.guide_cartridge_step02, new FrameRange(60, 180));
            String string4 = context.getString(R.string.updatetargetlist_message_cartridge_new_03);
            UpdateGuideStep updateGuideStep3 = new UpdateGuideStep(string4, R.raw.guide_cartridge_new_step03, new FrameRange(241, 359));
            String string5 = context.getString(R.string.updatetargetlist_message_cartridge_new_04);
            UpdateGuideStep updateGuideStep4 = new UpdateGuideStep(string5, R.raw.guide_cartridge_new_step04, new FrameRange(121, 240));
            String string6 = context.getString(R.string.updatetargetlist_message_cartridge_new_05);
            FrameRange frameRange2 = new FrameRange(0, 120);
            String string7 = context.getString(R.string.speak_updatetargetlist_message_cartridge_new_05);
            // Steps 1 and 5 carry separate speak strings here too; steps 2 to 4 speak their
            // displayed text.
            return new UpdateGuideStep[]{updateGuideStep, updateGuideStep2, updateGuideStep3, updateGuideStep4, new UpdateGuideStep(string6, R.raw.guide_cartridge_step07, frameRange2, string7)};
        }
    }
}
