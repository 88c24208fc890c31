package ru.pelraro.money.wallet.service;

import java.util.List;

import ru.pelraro.money.wallet.domain.user.PaymentTemplate;

/**
 * Service for payment templates, named diaries here, kept in the database.
 */
public interface ITemplatesService {

	/**
	 * Updates diaries in database.
	 */
	void tryToUpdateDiaries (); 
	
	/**
	 * Try to update diaries async.
	 * @param callback
	 */
	void updateDiaries (Runnable callback);
	
	/**
	 * Updates diaries with no completion callback.
	 */
	void updateDiaries();
	
	/**
	 * Returns templates belonging to the category with this internal id.
	 */
	List<PaymentTemplate> findDiaryEntriesForCategory(String internalId);
	
	/**
	 * Returns an diary by its unique identifier.
	 * @param diaryId
	 * @return
	 */
	PaymentTemplate findDiaryEntryById (Integer diaryId);

	/**
	 * Returns a full list of all known diaries.
	 * @return
	 */
	List<PaymentTemplate> findAllDiaryEntries();
	
}
