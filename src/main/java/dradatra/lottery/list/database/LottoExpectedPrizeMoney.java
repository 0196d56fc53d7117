package dradatra.lottery.list.database;

/**
 * Declares no members, so only the implicit no-argument constructor exists.
 */
public class LottoExpectedPrizeMoney {
}
