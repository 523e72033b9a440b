/*
 * Declares a read-only description of one form field: its key and display texts, required,
 * editable and visibility flags, length limits, input type and size. No implementation is given
 * here, so the values and their meaning come from implementers.
 */
package com.jaltenix.mc.ed.utils.tools;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface FieldSpec {
   @NotNull
   String getKey();

   @NotNull
   String getLabel();

   boolean isRequired();

   boolean isEditable();

   boolean isVisible();

   int getMaxLength();

   int getMinLength();

   @NotNull
   String getPlaceholder();

   int getInputType();

   @NotNull
   String getPicto();

   @NotNull
   String getHint();

   boolean isEnabled();

   int getHeight();

   int getWidth();

   @NotNull
   String getDescription();

   @NotNull
   String getTooltip();

   boolean isReadOnly();

   /**
    * The only nullable getter in the interface, so callers must handle an absent error message.
    */
   @Nullable
   String getErrorMessage();

   @NotNull
   String getDefaultValue();

   boolean isFocusable();

   @NotNull
   String getTitle();

   @NotNull
   String getSubtitle();

   @NotNull
   String getSuffix();

   boolean isMultiline();

   boolean isSelectable();

   boolean isOptional();
}
