/*
 * Shows an organization's movements as a paged, pull-to-refreshable list grouped under date
 * headers. Entering the screen calls vm.open, and scrolling near the end calls vm.more. On each
 * recomposition a date-to-items map is rebuilt from vm.items. The list then shows a header, an
 * optional error row, date headers with their rows, and a final loading or empty item, all read
 * from the view model's items, loading and error.
 */
package com.daltaren.ecoghost.ui.movements

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.daltaren.ecoghost.data.Movement
import com.daltaren.ecoghost.ui.theme.Eco
import java.time.LocalDate

@Composable
fun MovementsScreen(orgId: String, vm: MovementsViewModel = hiltViewModel()) {
    // Keyed on orgId, so a new organization reopens the data but recomposition with the same id
    // does not.
    LaunchedEffect(orgId) { vm.open(orgId) }
    val colors = Eco.colors
    val list = rememberLazyListState()

    // near-bottom detector: requests the next page when the last visible item is within 5 of the end
    val nearEnd = remember {
        derivedStateOf {
            // With nothing visible, last is 0 and 0 >= 0 - 5 holds. With 20 items and index 15
            // visible, 15 >= 15 holds too.
            val last = list.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
            last >= list.layoutInfo.totalItemsCount - 5
        }
    }
    // Keyed on the boolean, so more runs once each time the flag turns true, not on every scroll
    // frame.
    LaunchedEffect(nearEnd.value) { if (nearEnd.value) vm.more() }

    // group by date, keeping the order of the items
    val groups = LinkedHashMap<LocalDate, MutableList<Movement>>()
    vm.items.forEach { groups.getOrPut(it.date) { mutableListOf() }.add(it) }

    // The pull spinner shows only when items exist; a first load uses LoadingItem instead.
    val isRefreshing = vm.loading && vm.items.isNotEmpty()
    PullToRefreshBox(
        isRefreshing = isRefreshing,
        onRefresh = vm::refresh,
        modifier = Modifier.fillMaxSize(),
    ) {
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 16.dp, vertical = 0.dp),
            state = list,
        ) {
            item { MovementsScreenHeader() }

            val error = vm.error
            if (error != null) {
                item {
                    Row {
                        Text(error)
                        // Retry asks for the next page rather than refreshing.
                        TextButton(onClick = vm::more) {
                            Text("Reintentar", color = colors.accent)
                        }
                    }
                }
            }

            groups.forEach { (date, items) ->
                item(key = "d$date") { DateHeader(date, colors) }
                items(items.size, key = { items[it].id }) { idx ->
                    MovementItem(items[idx], vm, colors)
                }
            }

            if (vm.loading) item { LoadingItem(colors) }
            // The empty state needs all three conditions, so it never shows alongside the error or
            // loading rows.
            if (!vm.loading && vm.items.isEmpty() && vm.error == null) {
                item { EmptyItem(colors) }
            }
        }
    }
}
