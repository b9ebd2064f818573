/*
 * Renders a scrollable category picker as column-scoped content: a title, then for each group a
 * tappable header row followed by a wrapping row of chips for its children. Both header rows and
 * chips report an id through onPick, and the selected string decides which root names and chips
 * are highlighted. Picking changes nothing here, so the caller must pass the new selection back in
 * for the highlight to move.
 */
package com.daltaren.ecoghost.ui.entry

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.daltaren.ecoghost.data.CategoryGroup
import com.daltaren.ecoghost.ui.common.categoryIcon
import com.daltaren.ecoghost.ui.common.parseColor
import com.daltaren.ecoghost.ui.theme.EcoColors
import com.daltaren.ecoghost.ui.theme.EcoShape

/**
 * Groups are shown in list order; selected is compared by equality against both root ids and child
 * ids, so one string covers either level.
 */
private class CategoryPickerContent(
    val groups: List<CategoryGroup>,
    val onPick: (String) -> Unit,
    val colors: EcoColors,
    val selected: String
) : @Composable (ColumnScope) -> Unit {

    @Composable
    override fun invoke(scope: ColumnScope) {
        // The scroll state is remembered, so the scroll position survives recomposition; the
        // paddings come after verticalScroll, so they sit inside the scrolled content and stack as
        // 16dp on both sides plus 24dp at the bottom.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp)
                .padding(bottom = 24.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = "Categoría",
                style = MaterialTheme.typography.titleLarge,
            )
            for (group in groups) {
                // parseColor can yield null, in which case the icon falls back to the muted tint
                // below.
                val groupColor = parseColor(group.root.color)
                // Padding comes before clip and clickable, so the 14dp and 8dp gaps are not
                // tappable and the press ripple stays inside the card shape.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 14.dp, bottom = 8.dp)
                        .clip(EcoShape.card)
                        .clickable { onPick(group.root.id) },
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start,
                ) {
                    Icon(
                        imageVector = categoryIcon(group.root.icon),
                        contentDescription = null,
                        modifier = Modifier.size(20.dp),
                        tint = groupColor ?: colors.muted,
                    )
                    Spacer(Modifier.width(8.dp))
                    Text(
                        text = group.root.name,
                        color = if (selected == group.root.id) colors.accent else colors.text,
                        style = MaterialTheme.typography.titleSmall,
                    )
                }
                // Groups without children render only their header row, with no empty FlowRow
                // beneath it.
                if (group.children.isNotEmpty()) {
                    FlowRow(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        for (child in group.children) {
                            EcoChip(
                                label = child.name,
                                selected = selected == child.id,
                                onClick = { onPick(child.id) },
                            )
                        }
                    }
                }
            }
        }
    }
}
