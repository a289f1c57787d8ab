const test = require("node:test");
const assert = require("node:assert");
const Rules = require("../../main/assets/rules.js");

test("a pick sows on, lifts the next hole's seeds, and captures past an empty hole", () => {
    const game = Rules.newgame();
    assert.strictEqual(Rules.pick(game.board, game.stores, 0, 0), 1);
    // hole 0's seeds fill 1-6, hole 7's are lifted and fill 8-13, hole 0 is empty: hole 1 is taken
    assert.deepStrictEqual(game.board, [0, 0, 7, 7, 7, 7, 7, 0, 7, 7, 7, 7, 7, 7]);
    assert.deepStrictEqual(game.stores, [7, 0]);
});

test("the game ends when the player to move has no seeds on their side", () => {
    const board = [0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0];
    assert.strictEqual(Rules.over(board, 1), true);
    assert.strictEqual(Rules.over(board, 0), false);
});
