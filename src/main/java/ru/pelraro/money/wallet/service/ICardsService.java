package ru.pelraro.money.wallet.service;

import java.util.List;

import ru.pelraro.money.wallet.domain.user.BankCard;

/**
 * Service that refreshes and lists the user's bank cards.
 */
public interface ICardsService {

	/**
	 * Updates bank cards list.
	 */
	void updateCardsList();
	
	/**
	 * Returns list of all user cards.
	 * @return
	 */
	List<BankCard> findAllCards();
	
}
