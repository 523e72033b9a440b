package com.jaltenix.mc.ed.utils.extensions

import android.content.Context
import android.util.TypedValue
import androidx.annotation.AttrRes

/**
 *
 * @param attributeId   - Atributo do tema a ser resolvido
 * @param typedValue    - TypedValue que recebe o valor resolvido no tema atual do app
 * @param resolveRefs   - Opcional para definir se a referência deve ser definida no resolveAttribute()
 */
fun Context.resolveThemeInt(
    @AttrRes attributeId: Int,
    typedValue: TypedValue = TypedValue(),
    resolveRefs: Boolean = true
): Int {
    // The boolean result is ignored. If the attribute is not found, the data already in typedValue
    // is returned, which is 0 for a new TypedValue.
    theme.resolveAttribute(attributeId, typedValue, resolveRefs)
    // With resolveRefs true, references are followed to the final value before data is read.
    return typedValue.data
}

/**
 *
 * @param attributeId   - Atributo do tema a ser resolvido
 * @param typedValue    - TypedValue que recebe o valor resolvido no tema atual do app
 * @param resolveRefs   - Opcional para definir se a referência deve ser definida no resolveAttribute()
 */
fun Context.resolveThemeString(
    @AttrRes attributeId: Int,
    typedValue: TypedValue = TypedValue(),
    resolveRefs: Boolean = true
): CharSequence {
    // Expects an attribute whose resolved value is a string, since string is only filled in for
    // string values.
    theme.resolveAttribute(attributeId, typedValue, resolveRefs)
    return typedValue.string
}
