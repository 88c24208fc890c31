/*
 * Binds the response envelope to a list of DiaryEntry payment templates.
 */
package ru.pelraro.money.wallet.network.diary;

import java.util.List;

import ru.pelraro.money.wallet.network.common.DMRApiAbstractResponse;

public class DMRApiTemplatesResponse extends DMRApiAbstractResponse<List<DiaryEntry>> {
}
