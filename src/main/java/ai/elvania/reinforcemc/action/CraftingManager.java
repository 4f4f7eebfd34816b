package ai.elvania.reinforcemc.action;

import ai.elvania.reinforcemc.ReinforceMC;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screen.inventory.CraftingScreen;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.inventory.container.ClickType;
import net.minecraft.inventory.container.Slot;
import net.minecraft.inventory.container.WorkbenchContainer;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.item.Items;
import net.minecraft.item.crafting.ICraftingRecipe;
import net.minecraft.item.crafting.IRecipeType;
import net.minecraft.item.crafting.Ingredient;
import net.minecraft.item.crafting.RecipeManager;
import net.minecraft.item.crafting.ShapedRecipe;
import net.minecraft.util.NonNullList;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.registry.Registry;
import net.minecraft.util.text.StringTextComponent;
import net.minecraft.world.World;

/**
 * Crafts one item by name at an open crafting table by sending slot clicks. Every failure is
 * reported through sendSystemMessage, and the method returns false instead of throwing.
 */
public class CraftingManager {
    private final Minecraft minecraft;

    public CraftingManager() {
        this.minecraft = Minecraft.func_71410_x();
    }

    /**
     * supplyAsync with no executor runs this on the common pool, not the game thread, so that the
     * wait for the result slot does not hold up the game. Inventory, container and clicks are
     * reached through onGameThread. The future yields true only after the click on the result slot
     * has been sent.
     */
    public CompletableFuture<Boolean> craftItem(String itemName) {
        return CompletableFuture.supplyAsync(() -> {
            try {
                // This check comes first because performCrafting casts the open container to
                // WorkbenchContainer without checking it again.
                if (!onGameThread(this::isWorkbenchOpen)) {
                    sendSystemMessage("\u0412\u0435\u0440\u0441\u0442\u0430\u043a \u043d\u0435 \u043e\u0442\u043a\u0440\u044b\u0442! \u041e\u0442\u043a\u0440\u043e\u0439\u0442\u0435 \u0432\u0435\u0440\u0441\u0442\u0430\u043a \u0434\u043b\u044f \u043a\u0440\u0430\u0444\u0442\u0430.");
                    return false;
                }

                Item targetItem = getItemFromName(itemName);
                if (targetItem == null) {
                    sendSystemMessage("\u041d\u0435\u0438\u0437\u0432\u0435\u0441\u0442\u043d\u044b\u0439 \u043f\u0440\u0435\u0434\u043c\u0435\u0442: " + itemName);
                    return false;
                }

                // Находим рецепт
                ICraftingRecipe recipe = onGameThread(() -> findRecipeForItem(targetItem));
                if (recipe == null) {
                    sendSystemMessage("\u0420\u0435\u0446\u0435\u043f\u0442 \u0434\u043b\u044f " + itemName + " \u043d\u0435 \u043d\u0430\u0439\u0434\u0435\u043d");
                    return false;
                }

                // Пробуем скрафтить
                return attemptCrafting(recipe, targetItem);

            } catch (Exception e) {
                ReinforceMC.LOGGER.error("Error during crafting: ", e);
                sendSystemMessage("\u041e\u0448\u0438\u0431\u043a\u0430 \u043f\u0440\u0438 \u043a\u0440\u0430\u0444\u0442\u0435: " + e.getMessage());
                return false;
            }
        });
    }

    /**
     * Returns the first crafting recipe, in collection order, whose output item equals the target.
     * Only that one recipe is tried, even if several recipes make the item. Returns null when no
     * world is loaded or no recipe matches.
     */
    private ICraftingRecipe findRecipeForItem(Item targetItem) {
        World world = this.minecraft.field_71441_e;
        if (world == null) return null;

        RecipeManager recipeManager = world.func_199532_z();
        Collection<ICraftingRecipe> craftingRecipes = recipeManager
                .func_241447_a_(IRecipeType.field_222149_a);

        for (ICraftingRecipe recipe : craftingRecipes) {
            // Only the item is compared, so the recipe's output count plays no part in the choice.
            if (recipe.func_77571_b().func_77973_b() == targetItem) {
                ReinforceMC.LOGGER.info("Found recipe for {}: {}", 
                    getItemName(targetItem), recipe.func_199560_c());
                return recipe;
            }
        }

        return null;
    }

    /**
     * Inventory totals are checked against the recipe before anything is clicked, so a shortfall
     * changes nothing in the containers.
     */
    private boolean attemptCrafting(ICraftingRecipe recipe, Item targetItem) {
        try {
            // Получаем требуемые материалы (вариант ингредиента выбирается по имеющимся)
            Map<Item, Integer> availableMaterials = onGameThread(this::getAvailableMaterials);
            Map<Item, Integer> requiredMaterials = extractRequiredMaterials(recipe, availableMaterials);
            // An empty map means every ingredient was skipped or had no usable first match. The
            // craft is refused rather than treated as needing nothing.
            if (requiredMaterials.isEmpty()) {
                sendSystemMessage("\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u043e\u043f\u0440\u0435\u0434\u0435\u043b\u0438\u0442\u044c \u0442\u0440\u0435\u0431\u0443\u0435\u043c\u044b\u0435 \u043c\u0430\u0442\u0435\u0440\u0438\u0430\u043b\u044b \u0434\u043b\u044f \u0440\u0435\u0446\u0435\u043f\u0442\u0430");
                return false;
            }

            // Проверяем имеющиеся материалы
            List<String> missingMaterials = new ArrayList<>();

            for (Map.Entry<Item, Integer> entry : requiredMaterials.entrySet()) {
                Item material = entry.getKey();
                int required = entry.getValue();
                int available = availableMaterials.getOrDefault(material, 0);

                if (available < required) {
                    // For example, if the recipe needs 3 of an item and the inventory holds 1,
                    // this lists "x2" with the item's name.
                    int missing = required - available;
                    missingMaterials.add("x" + missing + " " + getItemName(material));
                }
            }

            if (!missingMaterials.isEmpty()) {
                sendSystemMessage("\u041d\u0435 \u0445\u0432\u0430\u0442\u0430\u0435\u0442 \u0440\u0435\u0441\u0443\u0440\u0441\u043e\u0432 \u0434\u043b\u044f \u043a\u0440\u0430\u0444\u0442\u0430: " + String.join(", ", missingMaterials));
                return false;
            }

            // Выполняем крафт
            return performCrafting(recipe, targetItem, requiredMaterials);

        } catch (Exception e) {
            ReinforceMC.LOGGER.error("Error in attemptCrafting: ", e);
            sendSystemMessage("\u041e\u0448\u0438\u0431\u043a\u0430 \u043f\u0440\u0438 \u043f\u043e\u043f\u044b\u0442\u043a\u0435 \u043a\u0440\u0430\u0444\u0442\u0430: " + e.getMessage());
            return false;
        }
    }

    /**
     * For each non-empty ingredient, one matching stack is counted, and counts are summed per item.
     * An ingredient that accepts several items is charged against the first one the inventory
     * still has enough of after the ingredients before it, else against its first one. If four
     * ingredients each list 1 of the same item first, that item needs 4.
     */
    private Map<Item, Integer> extractRequiredMaterials(ICraftingRecipe recipe, Map<Item, Integer> availableMaterials) {
        Map<Item, Integer> materials = new HashMap<>();
        NonNullList<Ingredient> ingredients = recipe.func_192400_c();

        for (Ingredient ingredient : ingredients) {
            if (ingredient.func_203189_d()) continue; // Пропускаем пустые слоты

            ItemStack[] matchingStacks = ingredient.func_193365_a();
            if (matchingStacks.length > 0) {
                // Берем первый подходящий предмет, которого хватает в инвентаре, иначе просто первый
                ItemStack firstMatch = matchingStacks[0];
                for (ItemStack matchingStack : matchingStacks) {
                    Item candidate = matchingStack.func_77973_b();
                    if (!matchingStack.func_190926_b() && availableMaterials.getOrDefault(candidate, 0)
                            >= materials.getOrDefault(candidate, 0) + matchingStack.func_190916_E()) {
                        firstMatch = matchingStack;
                        break;
                    }
                }
                if (!firstMatch.func_190926_b()) {
                    Item item = firstMatch.func_77973_b();
                    int count = firstMatch.func_190916_E();
                    materials.put(item, materials.getOrDefault(item, 0) + count);
                }
            }
        }

        return materials;
    }

    /**
     * Sums stack counts per item over every index of field_70462_a. With no player the map is
     * empty, so every required item shows as fully missing.
     */
    private Map<Item, Integer> getAvailableMaterials() {
        Map<Item, Integer> materials = new HashMap<>();
        PlayerEntity player = this.minecraft.field_71439_g;
        if (player == null) return materials;

        // Получаем все предметы из инвентаря игрока
        for (int i = 0; i < player.field_71071_by.field_70462_a.size(); i++) {
            ItemStack stack = player.field_71071_by.func_70301_a(i);
            if (!stack.func_190926_b()) {
                Item item = stack.func_77973_b();
                materials.put(item, materials.getOrDefault(item, 0) + stack.func_190916_E());
            }
        }

        return materials;
    }

    /**
     * The order matters. The grid is cleared first so leftovers cannot change which recipe
     * matches, then materials are placed, then the code waits before reading the result slot.
     */
    private boolean performCrafting(ICraftingRecipe recipe, Item targetItem, Map<Item, Integer> requiredMaterials) {
        try {
            WorkbenchContainer container = onGameThread(() -> (WorkbenchContainer) this.minecraft.field_71439_g.field_71070_bA);
            
            // Очищаем сетку крафта
            onGameThread(() -> {
                clearCraftingGrid(container);
                return null;
            });

            // Размещаем материалы по рецепту
            if (!onGameThread(() -> placeMaterialsForRecipe(container, recipe))) {
                sendSystemMessage("\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u0440\u0430\u0437\u043c\u0435\u0441\u0442\u0438\u0442\u044c \u043c\u0430\u0442\u0435\u0440\u0438\u0430\u043b\u044b \u0434\u043b\u044f \u0440\u0435\u0446\u0435\u043f\u0442\u0430");
                return false;
            }

            // Ждем немного, чтобы рецепт обработался (не на игровом потоке, он обновляет слот результата)
            Thread.sleep(200);

            // Берем результат из выходного слота (слот 0 в WorkbenchContainer)
            Slot resultSlot = container.func_75139_a(0);
            // The result is accepted only when slot 0 holds the target item. Otherwise the placed
            // materials stay in the grid.
            if (onGameThread(() -> !resultSlot.func_75211_c().func_190926_b() && 
                resultSlot.func_75211_c().func_77973_b() == targetItem)) {
                
                // Кликаем по результату для крафта
                onGameThread(() -> this.minecraft.field_71442_b.func_187098_a(
                    container.field_75152_c, 0, 0, ClickType.PICKUP, this.minecraft.field_71439_g));

                sendSystemMessage("\u0423\u0441\u043f\u0435\u0448\u043d\u043e \u0441\u043a\u0440\u0430\u0444\u0447\u0435\u043d: " + getItemName(targetItem));
                return true;
            } else {
                sendSystemMessage("\u0420\u0435\u0437\u0443\u043b\u044c\u0442\u0430\u0442 \u043a\u0440\u0430\u0444\u0442\u0430 \u043d\u0435 \u043f\u043e\u044f\u0432\u0438\u043b\u0441\u044f \u0438\u043b\u0438 \u043d\u0435 \u0441\u043e\u043e\u0442\u0432\u0435\u0442\u0441\u0442\u0432\u0443\u0435\u0442 \u043e\u0436\u0438\u0434\u0430\u0435\u043c\u043e\u043c\u0443");
                return false;
            }

        } catch (Exception e) {
            ReinforceMC.LOGGER.error("Error performing crafting: ", e);
            sendSystemMessage("\u041e\u0448\u0438\u0431\u043a\u0430 \u0432\u044b\u043f\u043e\u043b\u043d\u0435\u043d\u0438\u044f \u043a\u0440\u0430\u0444\u0442\u0430: " + e.getMessage());
            return false;
        }
    }

    /**
     * Slots 1 to 9 form the 3x3 grid. Only non-empty slots get a QUICK_MOVE click.
     */
    private void clearCraftingGrid(WorkbenchContainer container) {
        // Слоты крафта: 1-9
        for (int i = 1; i <= 9; i++) {
            Slot slot = container.func_75139_a(i);
            if (!slot.func_75211_c().func_190926_b()) {
                // Быстро перемещаем предмет в инвентарь
                this.minecraft.field_71442_b.func_187098_a(
                    container.field_75152_c, i, 0, ClickType.QUICK_MOVE, this.minecraft.field_71439_g);
            }
        }
    }

    /**
     * Returns false as soon as one ingredient cannot be placed. Items already placed stay in the
     * grid.
     */
    private boolean placeMaterialsForRecipe(WorkbenchContainer container, ICraftingRecipe recipe) {
        try {
            NonNullList<Ingredient> ingredients = recipe.func_192400_c();
            
            if (recipe instanceof ShapedRecipe) {
                ShapedRecipe shapedRecipe = (ShapedRecipe) recipe;
                int width = shapedRecipe.getRecipeWidth();
                int height = shapedRecipe.getRecipeHeight();
                
                for (int row = 0; row < height && row < 3; row++) {
                    for (int col = 0; col < width && col < 3; col++) {
                        // Ingredients are stored row by row using the recipe's own width, while
                        // the grid always has width 3. With width 2, row 1, col 0 gives ingredient
                        // index 2 and grid slot 4, so a 2x2 recipe fills slots 1, 2, 4 and 5.
                        int ingredientIndex = row * width + col;
                        if (ingredientIndex < ingredients.size()) {
                            Ingredient ingredient = ingredients.get(ingredientIndex);
                            if (!ingredient.func_203189_d()) {
                                int gridSlot = 1 + row * 3 + col; // Слоты от 1 до 9
                                if (!placeIngredientInSlot(container, ingredient, gridSlot)) {
                                    return false;
                                }
                            }
                        }
                    }
                }
                return true;
            } else {
                // Для shapeless рецептов просто размещаем в порядке
                int gridSlot = 1;
                // Non-empty ingredients fill slots 1, 2, 3 and on in list order. Any ingredient
                // beyond slot 9 is skipped without failing.
                for (Ingredient ingredient : ingredients) {
                    if (!ingredient.func_203189_d() && gridSlot <= 9) {
                        if (!placeIngredientInSlot(container, ingredient, gridSlot)) {
                            return false;
                        }
                        gridSlot++;
                    }
                }
                return true;
            }

        } catch (Exception e) {
            ReinforceMC.LOGGER.error("Error placing materials for recipe: ", e);
            return false;
        }
    }

    /**
     * Takes the first inventory slot, from index 10 up, that holds any of the ingredient's
     * matching items. It picks up that slot's stack, puts one item into the grid slot with button 1
     * and puts the rest back.
     */
    private boolean placeIngredientInSlot(WorkbenchContainer container, Ingredient ingredient, int gridSlot) {
        ItemStack[] matchingStacks = ingredient.func_193365_a();
        // An ingredient with no matching stacks counts as placed, so the caller goes on to the
        // next one.
        if (matchingStacks.length == 0) return true; // Пустой слот

        // Ищем подходящий предмет в инвентаре рабочего стола
        for (ItemStack matchingStack : matchingStacks) {
            if (matchingStack.func_190926_b()) continue;

            Item targetItem = matchingStack.func_77973_b();
            
            // Ищем слот с нужным предметом в инвентаре рабочего стола (10-45 для инвентаря игрока)
            for (int invSlot = 10; invSlot < container.field_75151_b.size(); invSlot++) {
                Slot slot = container.func_75139_a(invSlot);
                if (!slot.func_75211_c().func_190926_b() && 
                    slot.func_75211_c().func_77973_b() == targetItem) {
                    
                    // Берем стак, кладем один предмет правым кликом в слот крафта и возвращаем остаток
                    this.minecraft.field_71442_b.func_187098_a(
                        container.field_75152_c, invSlot, 0, ClickType.PICKUP, this.minecraft.field_71439_g);
                    this.minecraft.field_71442_b.func_187098_a(
                        container.field_75152_c, gridSlot, 1, ClickType.PICKUP, this.minecraft.field_71439_g);
                    this.minecraft.field_71442_b.func_187098_a(
                        container.field_75152_c, invSlot, 0, ClickType.PICKUP, this.minecraft.field_71439_g);
                    return true;
                }
            }
        }

        return false; // Не нашли подходящего предмета
    }

    /**
     * The screen type alone is not enough. The player must exist and its open container must be a
     * WorkbenchContainer for the cast in performCrafting.
     */
    private boolean isWorkbenchOpen() {
        return this.minecraft.field_71462_r instanceof CraftingScreen &&
               this.minecraft.field_71439_g != null &&
               this.minecraft.field_71439_g.field_71070_bA instanceof WorkbenchContainer;
    }

    /**
     * The name is always looked up in the minecraft namespace, so "minecraft:stick" and "stick"
     * give the same location. An unknown name, or any exception while resolving, returns null.
     */
    private Item getItemFromName(String itemName) {
        try {
            if (itemName.startsWith("minecraft:")) {
                // 10 is the length of "minecraft:".
                itemName = itemName.substring(10);
            }
            
            ResourceLocation itemLocation = new ResourceLocation("minecraft", itemName);
            Item item = Registry.field_212630_s.func_82594_a(itemLocation);
            // The registry answers an unknown name with its default, air.
            return item == Items.field_190931_a ? null : item;
        } catch (Exception e) {
            ReinforceMC.LOGGER.error("Failed to get item from name: " + itemName, e);
            return null;
        }
    }
    
    private String getItemName(Item item) {
        ResourceLocation location = item.getRegistryName();
        // Falls back to toString when the item has no registry name.
        return location != null ? location.func_110623_a() : item.toString();
    }

    /**
     * The message reaches chat, on the game thread, only while a player exists, but it is always
     * logged.
     */
    private void sendSystemMessage(String message) {
        this.minecraft.execute(() -> {
            if (this.minecraft.field_71439_g != null) {
                this.minecraft.field_71439_g.func_145747_a(
                    new StringTextComponent("\u00a76[System] \u00a7f" + message), 
                    new UUID(0L, 0L)
                );
            }
        });
        ReinforceMC.LOGGER.info("Crafting system: " + message);
    }

    /**
     * Runs the task on the game thread and waits for its result. Called from craftItem's pool
     * thread, so the game's inventory, containers and clicks are only touched where the game
     * updates them.
     */
    private <T> T onGameThread(Supplier<T> task) {
        return CompletableFuture.supplyAsync(task, this.minecraft::execute).join();
    }
}
